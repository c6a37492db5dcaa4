/*
 * The text of one task comment, stored by ORMLite in task_comment_content through
 * TaskCommentContentDaoImpl. It is linked to its task by taskId and to its comment by
 * taskCommentId.
 */
package com.elvania.crm.data.model.task;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable(tableName = "task_comment_content", daoClass = com.elvania.crm.storage.dao.task.TaskCommentContentDaoImpl.class)
public class Content implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With generatedId the database assigns this key on insert, so it is null on a new object, and
     * no method here sets it.
     */
    @DatabaseField(generatedId = true) private Long locId;
    @DatabaseField private long taskId;
    @DatabaseField private String taskCommentId;
    @DatabaseField private String content;

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getTaskCommentId() {
        return taskCommentId;
    }

    public void setTaskCommentId(String taskCommentId) {
        this.taskCommentId = taskCommentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
