/*
 * Queries and deletes the cached comment rows of tasks through ORMLite, keyed by a String id. Each
 * method catches SQLException, logs the stack trace and returns null or 0, which callers cannot
 * tell apart from an empty result. Deleting a comment here does not touch its text row, which the
 * content DAO removes separately.
 */
package com.elvania.crm.storage.dao.task;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.task.TaskComment;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO for the cached comments of a task; their text is kept by TaskCommentContentDaoImpl.
 */
public class TaskCommentDaoImpl extends DbBaseDaoImpl<TaskComment, String> {

    private final Logger logger = LoggerFactory.getLogger(TaskCommentDaoImpl.class);

    public TaskCommentDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TaskComment.class);
    }

    /**
     * Newest first. Null when the query fails.
     */
    public List<TaskComment> getDataByTaskId(long taskId) {
        try {
            // Sorts by createDate descending and filters on taskId. No match gives an empty list,
            // not null.
            return queryBuilder().orderBy("createDate", false).where().eq("taskId", taskId).query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;
    }

    public int deleteByTaskId(long taskId) {
        return deleteWhere("taskId", taskId);
    }

    public int deleteByCommentId(String commentId) {
        // Matches the id column, which is the String key of this DAO.
        return deleteWhere("id", commentId);
    }

    private int deleteWhere(String column, Object value) {
        try {
            DeleteBuilder<TaskComment, String> builder = deleteBuilder();
            builder.where().eq(column, value);
            return builder.delete();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return 0;
    }
}
