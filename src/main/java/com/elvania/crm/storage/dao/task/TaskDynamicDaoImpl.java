/*
 * Reads and deletes TaskDynamic rows, keyed by a String id, by their taskId column through ORMLite
 * query and delete builders inherited from DbBaseDaoImpl. Neither method throws: an SQLException
 * is logged with its stack trace and a fallback value is returned instead.
 */
package com.elvania.crm.storage.dao.task;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.task.TaskDynamic;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskDynamicDaoImpl extends DbBaseDaoImpl<TaskDynamic, String>{
    private final Logger logger = LoggerFactory.getLogger(TaskDynamicDaoImpl.class);

	public TaskDynamicDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, TaskDynamic.class);
	}

    /**
     * Returns every row whose taskId equals the argument, an empty list when none match, and null
     * only when the query fails.
     */
    public List<TaskDynamic> getDataByTaskId(Long taskId) {
        List<TaskDynamic> list = null;
        try {
            QueryBuilder<TaskDynamic, String> builder = queryBuilder();
            builder.where().eq("taskId", taskId);
            list = builder.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return list;
    }

    /**
     * Returns the count reported by the delete, so 0 means either that no rows matched or that a
     * failure was logged.
     */
    public int deleteByTaskId(Long targeId) {
        int result = 0;
        DeleteBuilder<TaskDynamic, String> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("taskId", targeId);
            result = deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return result;
    }
}
