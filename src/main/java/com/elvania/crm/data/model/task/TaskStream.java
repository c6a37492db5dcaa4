/*
 * Maps a task_stream row holding an action and its value, tied to a TaskDynamic by taskDynamicId
 * and to a task by taskId.
 */
package com.elvania.crm.data.model.task;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "task_stream", daoClass = com.elvania.crm.storage.dao.task.TaskStreamDaoImpl.class)
public class TaskStream {

    /**
     * Generated by ORMLite on insert and has no accessor.
     */
    @DatabaseField(generatedId = true) private Long locId;
    @DatabaseField private String taskDynamicId;
    @DatabaseField private Long taskId;
    @DatabaseField private String action;
    @DatabaseField private String actionValue;

    /**
     * Set to the owning TaskDynamic's string id so that stream rows can be matched to it.
     */
    public void setTaskDynamicId(String taskDynamicId) {
        this.taskDynamicId = taskDynamicId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public String getAction() {
        return action;
    }

    public String getActionValue() {
        return actionValue;
    }
}
