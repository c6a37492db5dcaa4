/*
 * Stores one text body per combination of dynamicId, userId and isComment, always within the scope
 * of the inherited getDbId(). getContentByUserId reads that body, deleteCommentContent removes it,
 * and saveOrUpdate either rewrites the content column in place or inserts a new row. Every method
 * catches its exceptions, logs the stack trace and returns a neutral value instead of throwing.
 */
package com.elvania.crm.storage.dao.dynamic;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.dynamic.CommentContent;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommentContentDaoImpl extends DbBaseDaoImpl<CommentContent, Long> {

	/**
	 * Each catch block below writes the full stack trace through this logger, using
	 * Utils.getStackTrace.
	 */
	Logger logger = LoggerFactory.getLogger(CommentContentDaoImpl.class);

	public CommentContentDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, CommentContent.class);
	}

	public String getContentByUserId(long userId, String dynamicId, boolean isComment) {
		QueryBuilder<CommentContent, Long> queryBuilder = queryBuilder();
		try {
			// All four conditions are ANDed, so a row saved with isComment true is not found by a
			// lookup with false, even when both ids match.
			queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicId).and().eq("userId", userId).and().eq("isComment", isComment);
			CommentContent commentContent = queryBuilder.queryForFirst();
			if (commentContent != null) {
				return commentContent.getContent();
			} else {
				// Also reached with no SQL error, so null means either that no row matched or,
				// further down, that the query failed and was only logged.
				return null;
			}
		} catch (SQLException e) {
			logger.error("Error ocurred in getData()." + Utils.getStackTrace(e));
			return null;
		}
	}

	public int deleteCommentContent(String dynamicId, Long userId, boolean isComment) {
		try {
			DeleteBuilder<CommentContent, Long> deleteBuilder = deleteBuilder();
			deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicId).and().eq("userId", userId).and().eq("isComment", isComment);
			// Returns the number of rows removed: 0 when nothing matched, and also 0 when the
			// delete failed.
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
			return 0;
		}
	}

	public void saveOrUpdate(CommentContent commentContent) {
		try {
			// Objects without a dynamicId are skipped, and nothing is written or logged for them.
			if (commentContent != null && commentContent.getDynamicId() != null) {
				QueryBuilder<CommentContent, Long> queryBuilder = queryBuilder();
				queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", commentContent.getDynamicId()).and().eq("userId", commentContent.getUserId()).and().eq("isComment", commentContent.isComment());
				CommentContent dbobj = queryBuilder.queryForFirst();
				if (dbobj != null) {
					UpdateBuilder<CommentContent, Long> updateBuilder = updateBuilder();
					// Only the content column changes, so the other fields of the stored row keep
					// their old values, unlike the delete-and-reinsert used by the other DAOs
					// here.
					updateBuilder.updateColumnValue("content", commentContent.getContent());
					// The update uses the same four-part filter as the lookup, so every row with
					// that key gets the new content, not just the first one found.
					updateBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", commentContent.getDynamicId()).and().eq("userId", commentContent.getUserId()).and().eq("isComment", commentContent.isComment());
					updateBuilder.update();
				} else {
					saveData(commentContent);
				}
			}
		} catch (Exception e) {
			// Catches Exception rather than SQLException, so failures inside saveData also end
			// here and are never reported to the caller.
			logger.error("Exception: " + Utils.getStackTrace(e));
		}
	}

}
