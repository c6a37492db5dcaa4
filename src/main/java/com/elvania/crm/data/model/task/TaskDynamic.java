/*
 * Maps a task_dynamic row keyed by a string id, holding the creator, the date and a type text; the
 * attached TaskStream is held on the object only.
 */
package com.elvania.crm.data.model.task;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "task_dynamic", daoClass = com.elvania.crm.storage.dao.task.TaskDynamicDaoImpl.class)
public class TaskDynamic {

    /**
     * Keyed by the string set in code, which a TaskStream row refers to through its taskDynamicId.
     */
    @DatabaseField(id = true) private String id;
    @DatabaseField private Long taskId;
    @DatabaseField private Long createBy;
    @DatabaseField private String createDate;
    @DatabaseField private String itemTypeText;
    /**
     * Not annotated, so ORMLite neither saves nor loads it with this row.
     */
    private TaskStream stream;

    public String getId() {
        return id;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getCreateBy() {
        return createBy;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getItemTypeText() {
        return itemTypeText;
    }

    public TaskStream getStream() {
        return stream;
    }

    public void setStream(TaskStream stream) {
        this.stream = stream;
    }
}
