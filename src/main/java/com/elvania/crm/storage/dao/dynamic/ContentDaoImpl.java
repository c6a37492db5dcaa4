/*
 * Keeps DynamicContent rows keyed by dynamicId or opinionId within the current getDbId() scope.
 * The getters return only the first match, via queryForFirst. saveOrUpdate keeps one row per
 * dynamicId by deleting every existing row with that dynamicId before saving the new object.
 * Failures are logged and become null or 0.
 */
package com.elvania.crm.storage.dao.dynamic;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.dynamic.DynamicContent;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentDaoImpl extends DbBaseDaoImpl<DynamicContent, Long> {
	Logger logger = LoggerFactory.getLogger(ContentDaoImpl.class);
	public ContentDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, DynamicContent.class);
	}
	public DynamicContent getByDynamicId(String id){
		QueryBuilder<DynamicContent, Long> queryBuilder = queryBuilder();
		try {
			queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId",id);
			// If several rows share the dynamicId, only the first one the database returns is
			// used. null also covers a logged SQL error.
			return queryBuilder.queryForFirst();
		} catch (SQLException e) {
			logger.error("Error ocurred in getData()."+Utils.getStackTrace(e));
			return null;
		}
	}
	public DynamicContent getByOpinionId(String id) {
		QueryBuilder<DynamicContent, Long> queryBuilder = queryBuilder();
		try {
			// Looks up by opinionId instead of dynamicId, with the same first-match and null
			// behaviour.
			queryBuilder.where().eq("dbId", getDbId()).and().eq("opinionId",id);
			return queryBuilder.queryForFirst();
		} catch (SQLException e) {
			logger.error("Error ocurred in getData()."+Utils.getStackTrace(e));
			return null;
		}
	}
	
	public int deleteAll(){
		try {
			DeleteBuilder<DynamicContent, Long> deleteBuilder= deleteBuilder();
			// Scoped to getDbId(), so rows of other dbIds stay.
			deleteBuilder.where().eq("dbId", getDbId());
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()."+Utils.getStackTrace(e));
			return 0;
		}
	}
	public int deleteByDynamicId(String id){
		try {
			DeleteBuilder<DynamicContent, Long> deleteBuilder= deleteBuilder();
			// Removes all rows with this dynamicId, which is how saveOrUpdate clears older rows
			// before saving.
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", id);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()."+Utils.getStackTrace(e));
			return 0;
		}
	}

	public void saveOrUpdate(DynamicContent dynamic) {
		try {
			// Without a dynamicId there is no key to replace by, so nothing is saved.
			if (dynamic!=null&&dynamic.getDynamicId()!=null) {
				QueryBuilder<DynamicContent, Long> queryBuilder = queryBuilder();
				queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamic.getDynamicId());
				DynamicContent dbobj = queryBuilder.queryForFirst();
				if (dbobj!=null) {
					// Existence is checked first, so this delete runs only when a row is present.
					deleteByDynamicId(dynamic.getDynamicId());
				} 
				// Reached whether or not a row existed, so a new dynamicId is inserted and a known
				// one is replaced.
				saveData(dynamic);
			}
		} catch (Exception e) {
			logger.error("Exception: "+Utils.getStackTrace(e));
		}
	}

	public int deleteByOrderId(Long orderId) {		
		// The builder is created outside the try, and a failure is logged and falls through to
		// return 0.
		DeleteBuilder<DynamicContent, Long> deleteBuilder= deleteBuilder();
		try {
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("orderId", orderId);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Exception: "+Utils.getStackTrace(e));
		}
		return 0;
	}

	public int deleteByDyOpinionId(String id) {
		try {
			DeleteBuilder<DynamicContent, Long> deleteBuilder= deleteBuilder();
			// Deletes every row of this table whose opinionId equals id.
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("opinionId", id);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()."+Utils.getStackTrace(e));
			return 0;
		}
	}

}
