/*
 * Stores Dynamic rows per user. Every read, delete and existence check adds userId =
 * DataUtils.getUserId() to the getDbId() filter, and saveOrUpdate stamps that same user id on the
 * object before saving, so results depend on which user DataUtils reports at call time. Errors of
 * any kind are caught, logged and turned into null, 0 or false.
 */
package com.elvania.crm.storage.dao.dynamic;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicDaoImpl extends DbBaseDaoImpl<Dynamic, Long> {
	Logger logger = LoggerFactory.getLogger(DynamicDaoImpl.class);
	public DynamicDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, Dynamic.class);
	}
	
	public Dynamic getDataById(String id){
		QueryBuilder<Dynamic, Long> queryBuilder = queryBuilder();
		try {
			// For example, a row with id "d1" saved while the current user is 5 is not found here
			// when getUserId() returns 7.
			queryBuilder.where().eq("dbId", getDbId()).and().eq("id",id).and().eq("userId", DataUtils.getUserId());
			return queryBuilder.queryForFirst();
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
			return null;
		}
	}
	
	public int deleteAll(){
		try {
			DeleteBuilder<Dynamic, Long> deleteBuilder= deleteBuilder();
			// Deletes only the current user's rows in this dbId.
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("userId", DataUtils.getUserId());
			return deleteBuilder.delete();
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
			return 0;
		}
	}
	public int deleteById(String id){
		try {
			DeleteBuilder<Dynamic, Long> deleteBuilder= deleteBuilder();
			// Needs the id, the dbId and the current user to match, so it never removes another
			// user's copy of the same id.
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("id", id).and().eq("userId", DataUtils.getUserId());
			return deleteBuilder.delete();
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
			return 0;
		}
	}

	public void saveOrUpdate(Dynamic dynamic) {
		try {
			if (dynamic!=null&&dynamic.getId()!=null) {
				QueryBuilder<Dynamic, Long> queryBuilder = queryBuilder();
				queryBuilder.where().eq("dbId", getDbId()).and().eq("id", dynamic.getId()).and().eq("userId", DataUtils.getUserId());
				Dynamic dbobj = queryBuilder.queryForFirst();
				if (dbobj!=null) {
					// deleteById applies the same user filter, so it clears the rows the lookup
					// just found.
					deleteById(dynamic.getId());
				} 
				// Stamping the current user here lets later getDataById, deleteById and isExit
				// calls, which all filter on that user, find the saved row.
				dynamic.setUserId(DataUtils.getUserId());
				saveData(dynamic);
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
	}
	
	public boolean isExit(Dynamic dynamic) {
		try {
			// Returns false for a null object, a null id, no match for the current user, or a
			// logged exception.
			if (dynamic!=null&&dynamic.getId()!=null) {
				QueryBuilder<Dynamic, Long> queryBuilder = queryBuilder();
				queryBuilder.where().eq("dbId", getDbId()).and().eq("id", dynamic.getId()).and().eq("userId", DataUtils.getUserId());
				Dynamic dbobj = queryBuilder.queryForFirst();
				if (dbobj != null) {
					return true;
				}
			}
		} catch (Exception e) {
			logger.error(Utils.getStackTrace(e));
		}
		return false;
	}

}
