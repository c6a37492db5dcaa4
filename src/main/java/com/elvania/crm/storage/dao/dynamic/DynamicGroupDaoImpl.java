/*
 * Reads and deletes DynamicGroup rows for a user id within the current getDbId() scope. Unlike
 * DynamicDaoImpl, the caller passes the user id in. getAllData returns null and deleteAllData
 * returns 0 after logging an SQLException.
 */
package com.elvania.crm.storage.dao.dynamic;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.dynamic.DynamicGroup;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicGroupDaoImpl extends DbBaseDaoImpl<DynamicGroup, Long> {
	Logger logger = LoggerFactory.getLogger(DynamicGroupDaoImpl.class);
	public DynamicGroupDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, DynamicGroup.class);
	}

	public List<DynamicGroup> getAllData(long userId) {
		QueryBuilder<DynamicGroup, Long> queryBuilder = queryBuilder();
		try {
			queryBuilder.where().eq("dbId", getDbId()).and().eq("userId", userId);
			// Returns all of that user's rows, unordered. An empty list means none were found, and
			// null means the query failed.
			return queryBuilder.query();
		} catch (SQLException e) {
			logger.error("Error ocurred in getData()."+Utils.getStackTrace(e));
			return null;
		}
		
		
	}
	public int deleteAllData(long userId){
		// The builder is made before the try, and a failed delete is logged and falls through to
		// return 0.
		DeleteBuilder<DynamicGroup, Long> deleteBuilder= deleteBuilder();
		try {
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("userId", userId);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in getData()."+Utils.getStackTrace(e));
		}
		return 0;
	}

}
