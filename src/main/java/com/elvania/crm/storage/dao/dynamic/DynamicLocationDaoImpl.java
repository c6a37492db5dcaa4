/*
 * Keeps one DynamicLocation per dynamicId within the current getDbId() scope. getByDynamicId reads
 * the first matching row. saveOrUpdate replaces a row by deleting all rows for the dynamicId and
 * then saving the new object. Failures are logged and become null or 0.
 */
package com.elvania.crm.storage.dao.dynamic;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.dynamic.DynamicLocation;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicLocationDaoImpl extends DbBaseDaoImpl<DynamicLocation, Long> {
	Logger logger = LoggerFactory.getLogger(DynamicLocationDaoImpl.class);
	public DynamicLocationDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, DynamicLocation.class);
	}
	public DynamicLocation getByDynamicId(String id){
		QueryBuilder<DynamicLocation, Long> queryBuilder = queryBuilder();
		try {
			queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId",id);
			// Returns null both when no row matches and after a logged SQL error.
			return queryBuilder.queryForFirst();
		} catch (SQLException e) {
			logger.error("Error ocurred in getData()."+Utils.getStackTrace(e));
			return null;
		}
	}
	
	public int deleteAll(){
		try {
			DeleteBuilder<DynamicLocation, Long> deleteBuilder= deleteBuilder();
			deleteBuilder.where().eq("dbId", getDbId());
			// Only rows of the current dbId are removed.
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()."+Utils.getStackTrace(e));
			return 0;
		}
	}
	public int deleteByDynamicId(String id){
		try {
			DeleteBuilder<DynamicLocation, Long> deleteBuilder= deleteBuilder();
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", id);
			// Removes every row for the dynamicId, which saveOrUpdate relies on to clear older
			// locations before saving.
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()."+Utils.getStackTrace(e));
			return 0;
		}
	}

	public void saveOrUpdate(DynamicLocation dynamic) {
		try {
			// Skipped when the object or its dynamicId is null.
			if (dynamic!=null&&dynamic.getDynamicId()!=null) {
				QueryBuilder<DynamicLocation, Long> queryBuilder = queryBuilder();
				queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamic.getDynamicId());
				DynamicLocation dbobj = queryBuilder.queryForFirst();
				if (dbobj!=null) {
					deleteByDynamicId(dynamic.getDynamicId());
				} 
				// Runs whether or not an older row existed, so the first save inserts and later
				// ones replace.
				saveData(dynamic);
			}
		} catch (Exception e) {
			// Catches Exception, so a failure in saveData is logged and not passed to the caller.
			logger.error("Exception: "+Utils.getStackTrace(e));
		}
	}
}
