/*
 * Records DynamicApprove rows per dynamic and user within the current getDbId() scope, so
 * saveOrUpdate keeps one row for each pair of dynamicId and userId. It does this by deleting the
 * user's existing row through deleteByUserId before saving. Reads return null and deletes return 0
 * when an SQLException is caught and logged.
 */
package com.elvania.crm.storage.dao.dynamic;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.dynamic.DynamicApprove;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicApproveDaoImpl extends DbBaseDaoImpl<DynamicApprove, Long> {

	Logger logger = LoggerFactory.getLogger(DynamicApproveDaoImpl.class);

	public DynamicApproveDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, DynamicApprove.class);
	}

	public List<DynamicApprove> getByDynamicId(String id) {
		QueryBuilder<DynamicApprove, Long> queryBuilder = queryBuilder();
		try {
			queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", id);
			// Returns the rows of every user for that dynamic, unordered.
			return queryBuilder.query();
		} catch (SQLException e) {
			logger.error("Error ocurred in getData()." + Utils.getStackTrace(e));
			return null;
		}
	}

	public int deleteAll() {
		try {
			DeleteBuilder<DynamicApprove, Long> deleteBuilder = deleteBuilder();
			deleteBuilder.where().eq("dbId", getDbId());
			// Only rows of the current dbId are removed.
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
			return 0;
		}
	}

	public int deleteByDynamicId(String id) {
		try {
			DeleteBuilder<DynamicApprove, Long> deleteBuilder = deleteBuilder();
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", id);
			// Clears the rows of all users for the dynamic.
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
			return 0;
		}
	}

	public int deleteByUserId(long userId, String dynamicId) {
		try {
			DeleteBuilder<DynamicApprove, Long> deleteBuilder = deleteBuilder();
			// Both conditions are needed, because filtering on userId alone would remove that
			// user's rows under every dynamic.
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicId).and().eq("userId", userId);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
			return 0;
		}
	}

	public void saveOrUpdate(DynamicApprove dynamic) {
		try {
			// Objects with no dynamicId are ignored.
			if (dynamic != null && dynamic.getDynamicId() != null) {
				QueryBuilder<DynamicApprove, Long> queryBuilder = queryBuilder();
				queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamic.getDynamicId()).and().eq("userId", dynamic.getUserId());
				DynamicApprove dbobj = queryBuilder.queryForFirst();
				if (dbobj != null) {
					// The argument order is userId then dynamicId, the reverse of the column order
					// in the filter above.
					deleteByUserId(dynamic.getUserId(), dynamic.getDynamicId());
				}
				// Saved whether or not an older row existed, so user 5 saving twice for dynamic
				// "d1" leaves one row, not two.
				saveData(dynamic);
			}
		} catch (Exception e) {
			logger.error("Exception: " + Utils.getStackTrace(e));
		}
	}

}
