/*
 * Keeps the preview copy of each mail in step with its list item within the current dbId. It can
 * read a preview by dataId, delete it, move it to another folder, and set its read and receipt
 * state. The update methods mirror the same-named ones in MailItemDaoImpl, and updateItem there
 * removes previews through deleteDataById.
 */
package com.elvania.crm.storage.dao.mail;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.mail.MailPreview;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailPreviewDaoImpl extends DbBaseDaoImpl<MailPreview, Long> {
	
	private Logger logger = LoggerFactory.getLogger(MailPreviewDaoImpl.class);

	public MailPreviewDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, MailPreview.class);
	}

	/**
	 * Returns how many previews were removed for the mail. The result is 0 when none existed or
	 * the delete threw.
	 */
	public int deleteDataById(Long dataId) {
		try {
			DeleteBuilder<MailPreview, Long> builder = deleteBuilder();
			builder.where().eq("dbId", getDbId()).and().eq("dataId", dataId);
			return builder.delete();
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
			return 0;
		}
	}

	public MailPreview getDataById(Long dataId) {
		QueryBuilder<MailPreview, Long> builder = queryBuilder();
		try {
			builder.where().eq("dbId", getDbId()).and().eq("dataId", dataId);
			// Returns null both when no preview matches and after a logged SQLException.
			return builder.queryForFirst();
		} catch (SQLException e) {
			logger.error("Error ocurred in getAllData()." + Utils.getStackTrace(e));
			return null;
		}
	}

	/**
	 * 更改预览邮件文件夹
	 */
	public int updateFolderId(Long dataId, Long folderId) {
		UpdateBuilder<MailPreview, Long> builder = updateBuilder();
		try {
			builder.updateColumnValue("folderId", folderId);
			builder.where().eq("dbId", getDbId()).and().eq("dataId", dataId);
			return builder.update();
		} catch (SQLException e) {
			logger.error("Error ocurred in updateFlagStatus(). {}", Utils.getStackTrace(e));
			return 0;
		}
	}

	/**
	 * 更新预览邮件阅读状态
	 * 
	 * @Title: updateReadStatus
	 * @param status
	 * @param dataId
	 */
	public int updateReadStatus(boolean status, Long dataId) {
		// On failure, control falls through to the return after the catch, so an error yields 0 as
		// in the other update methods.
		UpdateBuilder<MailPreview, Long> builder = updateBuilder();
		try {
			builder.updateColumnValue("read", status);
			builder.where().eq("dbId", getDbId()).and().eq("dataId", dataId);
			return builder.update();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
		return 0;
	}

	public int updateReadAndNeedReceiptStatus(Long dataId) {
		UpdateBuilder<MailPreview, Long> builder = updateBuilder();
		try {
			// 同时更新 已读和成功发送到回执
			builder.updateColumnValue("needReceipt", false);
			// needReceipt is cleared and read is set in one UPDATE on every preview row of the
			// dataId.
			builder.updateColumnValue("read", true);
			builder.where().eq("dbId", getDbId()).and().eq("dataId", dataId);
			return builder.update();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
			return 0;
		}
	}
	
	public boolean getReadStatus(Long dataId) {
		QueryBuilder<MailPreview, Long> builder = queryBuilder();
		try {
			builder.where().eq("dbId", getDbId()).and().eq("dataId", dataId);
			MailPreview mailPreview = builder.queryForFirst();
			// An absent preview and a failed query both give false.
			if (mailPreview != null) {
				return mailPreview.isRead();
			}
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
		return false;
	}
}
