/*
 * Maps a task comment to the task_comment table; id, taskId, createBy and createDate are stored as
 * columns, while content lives only on the object.
 */
package com.elvania.crm.data.model.task;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable(tableName = "task_comment", daoClass = com.elvania.crm.storage.dao.task.TaskCommentDaoImpl.class)
public class TaskComment implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Declared with id = true, so the key is the string set on the object rather than one that
     * ORMLite generates.
     */
    @DatabaseField(id = true) private String id;
    /**
     * A primitive long, so an unset task id is stored as 0 rather than null.
     */
    @DatabaseField private long taskId;
    @DatabaseField private Long createBy;
    @DatabaseField private String createDate;
    private Content content;

    public String getId() {
        return id;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public Long getCreateBy() {
        return createBy;
    }

    public void setCreateBy(Long createBy) {
        this.createBy = createBy;
    }

    public String getCreateDate() {
        return createDate;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }
}
