/*
 * Reads and deletes Comment rows that belong to one dynamic or one opinion, always within the
 * current getDbId() scope. Lists come back sorted by createDate ascending, so the earliest comment
 * is first. saveOrUpdate replaces a comment by its id: it deletes the existing row through
 * deleteByCommentId and then saves the passed object. When an SQLException is logged, query
 * methods return null and delete methods return 0.
 */
package com.elvania.crm.storage.dao.dynamic;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.dynamic.Comment;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentDaoImpl extends DbBaseDaoImpl<Comment, Long> {
	Logger logger = LoggerFactory.getLogger(CommentDaoImpl.class);
	public CommentDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, Comment.class);
	}
	public List<Comment> getByDynamicId(String id){
		QueryBuilder<Comment, Long> queryBuilder = queryBuilder();
		try {
			queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId",id);
			// true means ascending, so a comment created before another is listed before it.
			queryBuilder.orderBy("createDate", true);
			return queryBuilder.query();
		} catch (SQLException e) {
			logger.error("Error ocurred in getData()."+Utils.getStackTrace(e));
			// null signals a logged failure, while a successful query with no matches gives an
			// empty list.
			return null;
		}
	}

	public List<Comment> getByOpinionId(String id) {
		QueryBuilder<Comment, Long> queryBuilder = queryBuilder();
		try {
			// Same as getByDynamicId but filtered on opinionId, with the same createDate ordering.
			queryBuilder.where().eq("dbId", getDbId()).and().eq("opinionId",id);
			queryBuilder.orderBy("createDate", true);
			return queryBuilder.query();
		} catch (SQLException e) {
			logger.error("Error ocurred in getData()."+Utils.getStackTrace(e));
			return null;
		}
	}
	
	public int deleteAll(){
		try {
			DeleteBuilder<Comment, Long> deleteBuilder= deleteBuilder();
			// Removes only the rows of the current dbId, not the whole table.
			deleteBuilder.where().eq("dbId", getDbId());
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()."+Utils.getStackTrace(e));
			return 0;
		}
	}
	public int deleteByDynamicId(String id){
		try {
			DeleteBuilder<Comment, Long> deleteBuilder= deleteBuilder();
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", id);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()."+Utils.getStackTrace(e));
			return 0;
		}
	}
	public int deleteByCommentId(String id){
		try {
			DeleteBuilder<Comment, Long> deleteBuilder= deleteBuilder();
			// Matches the id column against the string id, which is the same key saveOrUpdate uses
			// to detect an existing comment.
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("id", id);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()."+Utils.getStackTrace(e));
			return 0;
		}
	}
	public void saveOrUpdate(Comment dynamic) {
		try {
			// A comment without an id is skipped entirely.
			if (dynamic!=null&&dynamic.getId()!=null) {
				QueryBuilder<Comment, Long> queryBuilder = queryBuilder();
				queryBuilder.where().eq("dbId", getDbId()).and().eq("id", dynamic.getId());
				Comment dbobj = queryBuilder.queryForFirst();
				if (dbobj!=null) {
					// Deleting first means the row written next replaces every field of the old
					// one. If deleteByCommentId fails, it logs the error and returns 0, and
					// saveData still runs.
					deleteByCommentId(dynamic.getId());
				} 
				saveData(dynamic);
			}
		} catch (Exception e) {
			logger.error("Exception: "+Utils.getStackTrace(e));
		}
	}

	public int deleteByOrderId(Long orderId) {
		// The builder is created outside the try, and a failed delete is logged and falls through
		// to return 0.
		DeleteBuilder<Comment, Long> deleteBuilder= deleteBuilder();
		try {
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("orderId", orderId);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Exception: "+Utils.getStackTrace(e));
		}
		return 0;
	}

	public int deleteByOpinionId(String id) {
		try {
			DeleteBuilder<Comment, Long> deleteBuilder= deleteBuilder();
			// Same shape as deleteByDynamicId but keyed on opinionId, so it removes every comment
			// row attached to that opinion.
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("opinionId", id);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()."+Utils.getStackTrace(e));
			return 0;
		}
		
	}

}
