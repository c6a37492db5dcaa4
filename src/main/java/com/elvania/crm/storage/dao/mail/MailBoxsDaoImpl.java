/*
 * Serves one user's mailbox rows within the current dbId: the full list, a subset split by the
 * systemFolder flag, or a bulk delete. The exception object itself is passed to the logger, so the
 * logging framework prints the stack trace. Failures yield null for queries and 0 for the delete.
 */
package com.elvania.crm.storage.dao.mail;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.mail.MailBox;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailBoxsDaoImpl extends DbBaseDaoImpl<MailBox, String> {

	private Logger logger = LoggerFactory.getLogger(MailBoxsDaoImpl.class);

	public MailBoxsDaoImpl(ConnectionSource connectionSource)
					throws SQLException {
		super(connectionSource, MailBox.class);
	}

	public List<MailBox> getAllData(Long userId) {
		QueryBuilder<MailBox, String> builder = queryBuilder();
		try {
			// A null return means a logged error, while an empty list means the user has no
			// mailboxes.
			builder.where().eq("dbId", getDbId()).and().eq("userId", userId);
			return builder.query();
		} catch (SQLException e) {
			logger.error("Error ocurred in getAllData().", e);
			return null;
		}
	}

	/**
	 * 
	 * @param userId
	 * @param systemFolder true/system folder
	 */
	public List<MailBox> getFoldersOrTags(Long userId, boolean systemFolder) {
		QueryBuilder<MailBox, String> builder = queryBuilder();
		try {
			// The third condition splits the user's rows. true keeps only system folders and false
			// keeps the remaining rows, which this method's name treats as tags.
			builder.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("systemFolder", systemFolder);
			return builder.query();
		} catch (SQLException e) {
			logger.error("Error ocurred in getAllData().", e);
			return null;
		}
	}

	/**
	 * Clears every mailbox row of the user in one statement and returns the number deleted, or 0
	 * after an error.
	 */
	public int delete(Long userId) {
		try {
			DeleteBuilder<MailBox, String> builder = deleteBuilder();
			builder.where().eq("dbId", getDbId()).and().eq("userId", userId);
			return builder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete().", e);
			return 0;
		}
	}
}
