package com.elvania.crm.storage.dao.mail;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.mail.MailUnreadCount;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unread mail counts per user and folder (or tag). A system folder and a tag are told apart by
 * systemFolder when a count is read.
 */
public class MailUnreadCountDaoImpl extends DbBaseDaoImpl<MailUnreadCount, Long> {

	private Logger logger = LoggerFactory.getLogger(MailUnreadCountDaoImpl.class);

	public MailUnreadCountDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, MailUnreadCount.class);
	}

	private MailUnreadCount getRow(Long userId, Long folderId, Boolean systemFolder) throws SQLException {
		QueryBuilder<MailUnreadCount, Long> builder = queryBuilder();
		if (systemFolder == null) {
			builder.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("folderId", folderId);
		} else {
			builder.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("folderId", folderId).and()
					.eq("systemFolder", systemFolder);
		}
		return builder.queryForFirst();
	}

	/**
	 * Returns 0 when no count is stored or the query fails.
	 */
	public int getUnreadCount(Long userId, Long folderId, boolean systemFolder) {
		try {
			MailUnreadCount row = getRow(userId, folderId, systemFolder);
			if (row != null && row.getUnreadCount() != null) {
				return row.getUnreadCount();
			}
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
		return 0;
	}

	/**
	 * Sets the count of a folder; a folder without a row gets one (as a system folder).
	 */
	public void savaOrUpdateUnreadCount(Long userId, Long folderId, int count) {
		try {
			MailUnreadCount row = getRow(userId, folderId, null);
			if (row == null) {
				row = new MailUnreadCount();
				row.setUserId(userId);
				row.setFolderId(folderId);
				row.setSystemFolder(true);
				row.setUnreadCount(Math.max(count, 0));
				saveData(row);
			} else {
				row.setUnreadCount(Math.max(count, 0));
				update(row);
			}
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
	}

	/**
	 * One mail of the folder was read (count - 1, not below 0) or became unread (count + 1).
	 */
	public void saveOrUpdateOneUnreadCount(Long userId, Long folderId, boolean isRead) {
		try {
			MailUnreadCount row = getRow(userId, folderId, null);
			int count = row == null || row.getUnreadCount() == null ? 0 : row.getUnreadCount();
			savaOrUpdateUnreadCount(userId, folderId, isRead ? count - 1 : count + 1);
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
	}

	public int deleteByuserId(Long userId) {
		try {
			DeleteBuilder<MailUnreadCount, Long> builder = deleteBuilder();
			builder.where().eq("dbId", getDbId()).and().eq("userId", userId);
			return builder.delete();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
			return 0;
		}
	}
}
