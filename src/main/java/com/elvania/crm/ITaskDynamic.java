package com.elvania.crm;

import com.elvania.crm.data.model.task.TaskComment;

/**
 * What a task's comment list asks of its host: open the comment bar for a comment, drop a removed one.
 */
public interface ITaskDynamic {

    void showCommentBar(TaskComment comment);

    void removeDynamic(TaskComment comment);
}
