/*
 * Manages ContentFile rows, of which a dynamic or opinion can have several, within the current
 * getDbId() scope. The getters return all matches as lists. saveOrUpdate replaces a single file
 * identified by both dynamicId and id, leaving the other files of that dynamic in place. Query
 * failures return null and delete failures return 0 after logging.
 */
package com.elvania.crm.storage.dao.dynamic;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentFileDaoImpl extends DbBaseDaoImpl<ContentFile, Long>{
	Logger logger = LoggerFactory.getLogger(ContentFileDaoImpl.class);
	public ContentFileDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, ContentFile.class);
	}
	public List<ContentFile> getByDynamicId(String id){
		QueryBuilder<ContentFile, Long> queryBuilder = queryBuilder();
		try {
			queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId",id);
			// Returns every file row for the dynamic, in whatever order the database yields, since
			// no orderBy is set.
			return queryBuilder.query();
		} catch (SQLException e) {
			logger.error("Error ocurred in getData()."+Utils.getStackTrace(e));
			return null;
		}
	}
	
	public List<ContentFile> getByOpiniopnId(String id) {
		QueryBuilder<ContentFile, Long> queryBuilder = queryBuilder();
		try {
			// Same as getByDynamicId but filtered on opinionId.
			queryBuilder.where().eq("dbId", getDbId()).and().eq("opinionId",id);
			return queryBuilder.query();
		} catch (SQLException e) {
			logger.error("Error ocurred in getData()."+Utils.getStackTrace(e));
			return null;
		}
	}
	
	public int deleteAll(){
		try {
			DeleteBuilder<ContentFile, Long> deleteBuilder= deleteBuilder();
			// Only rows of the current dbId are removed.
			deleteBuilder.where().eq("dbId", getDbId());
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()."+Utils.getStackTrace(e));
			return 0;
		}
	}
	public int deleteByDynamicId(String id){
		try {
			DeleteBuilder<ContentFile, Long> deleteBuilder= deleteBuilder();
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", id);
			// Removes every file of the dynamic at once, whereas saveOrUpdate deletes just one.
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()."+Utils.getStackTrace(e));
			return 0;
		}
	}

	public void saveOrUpdate(ContentFile dynamic) {
		try {
			QueryBuilder<ContentFile, Long> queryBuilder = queryBuilder();
			// The key is the pair of dynamicId and id, so a file with the same id under another
			// dynamic is not treated as existing. The argument is used without a null check, so a
			// null ends in the catch block below and is only logged.
			queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamic.getDynamicId()).and().eq("id", dynamic.getId());
			ContentFile dbobj = queryBuilder.queryForFirst();
			if (dbobj!=null) {
				DeleteBuilder<ContentFile, Long> deleteBuilder = deleteBuilder();
				// The delete uses the same pair filter as the lookup, so only that file's rows are
				// removed before re-saving.
				deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamic.getDynamicId()).and().eq("id", dynamic.getId());
				deleteBuilder.delete();
			} 
			// Runs whether or not a match was found, which makes the method insert-or-replace.
			saveData(dynamic);
		} catch (Exception e) {
			logger.error("Exception: "+Utils.getStackTrace(e));
		}
	}
	public int deleteByOrderId(Long orderId) {	
		DeleteBuilder<ContentFile, Long> deleteBuilder= deleteBuilder();
		try {
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("orderId", orderId);
			// Returns the number of rows deleted for the order id, or 0 after a logged failure.
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Exception: "+Utils.getStackTrace(e));
		}
		return 0;
	}

}
