/*
 * Looks up and removes TaskStream rows, keyed by Long, by their task dynamic id or task id, using
 * ORMLite builders from DbBaseDaoImpl. SQL errors are logged and turned into null or 0 results
 * instead of being thrown.
 */
package com.elvania.crm.storage.dao.task;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.task.TaskStream;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.storage.dao.dynamic.DynamicStreamDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskStreamDaoImpl extends DbBaseDaoImpl<TaskStream, Long> {

	Logger logger = LoggerFactory.getLogger(DynamicStreamDaoImpl.class);

	public TaskStreamDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, TaskStream.class);
	}

	/**
	 * Matches taskDynamicId against the String argument and returns only the first row; null means
	 * either no match or a logged query failure.
	 */
	public TaskStream getByDynamicId(String gid) {
		QueryBuilder<TaskStream, Long> qb = queryBuilder();
		try {
			qb.where().eq("taskDynamicId", gid);
			return qb.queryForFirst();
		} catch (SQLException e) {
			logger.error("Error ocurred in getData()." + Utils.getStackTrace(e));
		}
		return null;
	}

    /**
     * Returns the number of deleted rows whose taskId matches, or 0 when the delete fails.
     */
    public int deleteByTaskId(Long targeId) {
        int result = 0;
        DeleteBuilder<TaskStream, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("taskId", targeId);
            result = deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in getData()." + Utils.getStackTrace(e));
        }
        return result;
    }
}
