/*
 * Looks up and deletes the stored text rows of task comments through ORMLite, by taskCommentId or
 * taskId. SQLException is logged and turned into null or 0, so a failed query looks the same as no
 * match.
 */
package com.elvania.crm.storage.dao.task;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.task.Content;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO for the text of cached task comments, one row per comment.
 */
public class TaskCommentContentDaoImpl extends DbBaseDaoImpl<Content, Long> {

    private final Logger logger = LoggerFactory.getLogger(TaskCommentContentDaoImpl.class);

    public TaskCommentContentDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Content.class);
    }

    /**
     * Returns only the first matching row. With no ORDER BY, the database decides which row comes
     * first among duplicates.
     */
    public Content getByTaskCommentId(String taskCommentId) {
        try {
            return queryBuilder().where().eq("taskCommentId", taskCommentId).queryForFirst();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;
    }

    public int deleteByTaskId(long taskId) {
        return deleteWhere("taskId", taskId);
    }

    public int deleteByTaskCommentId(String taskCommentId) {
        return deleteWhere("taskCommentId", taskCommentId);
    }

    /**
     * Both deletes use this helper. It builds DELETE ... WHERE column = value and returns the
     * deleted row count, e.g. 3 for a task with three stored texts, or 0 on error.
     */
    private int deleteWhere(String column, Object value) {
        try {
            DeleteBuilder<Content, Long> builder = deleteBuilder();
            builder.where().eq(column, value);
            return builder.delete();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return 0;
    }
}
