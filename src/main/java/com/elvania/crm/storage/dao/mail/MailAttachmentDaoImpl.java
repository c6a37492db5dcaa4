/*
 * Looks up and removes the attachment rows tied to a mail through its dataId. Errors are logged
 * with their stack trace rather than thrown.
 */
package com.elvania.crm.storage.dao.mail;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.mail.MailAttachment;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Attachment rows. These queries are limited to the current dbId as well as to the dataId.
 */
public class MailAttachmentDaoImpl extends DbBaseDaoImpl<MailAttachment, Long> {

	private Logger logger = LoggerFactory.getLogger(MailAttachmentDaoImpl.class);

	public MailAttachmentDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, MailAttachment.class);
	}

	public List<MailAttachment> getAttachById(Long dataId) {
		// Starts as null and is replaced only when the query succeeds. Callers therefore get null
		// after a logged SQLException, and an empty list when the mail has no attachments.
		List<MailAttachment> list = null;
		try {
			list = queryBuilder().where().eq("dbId", getDbId()).and().eq("dataId", dataId).query();
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
		}
		return list;
	}

	/**
	 * Removes all attachments of one mail in a single statement and returns how many rows went.
	 * The result is 0 on failure as well as when there was nothing to remove.
	 */
	public int deleteBydataId(Long dataId) {
		try {
			DeleteBuilder<MailAttachment, Long> deleteBuilder = deleteBuilder();
			Where<MailAttachment, Long> where = deleteBuilder.where();
			where.eq("dbId", getDbId()).and().eq("dataId", dataId);
			return deleteBuilder.delete();
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
			return 0;
		}
	}
}
