/*
 * Lists and removes contact box rows, keyed by a String id, for one user within the current dbId.
 * Both methods catch SQLException, log it with its stack trace and return null or 0.
 */
package com.elvania.crm.storage.dao.mail;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.mail.ContactBox;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactboxDaoImpl extends DbBaseDaoImpl<ContactBox, String> {

	private Logger logger = LoggerFactory.getLogger(ContactboxDaoImpl.class);

	public ContactboxDaoImpl(ConnectionSource connectionSource)
					throws SQLException {
		super(connectionSource, ContactBox.class);
	}

	/**
	 * A null result means a logged SQLException, while an empty list means the user has no contact
	 * boxes.
	 */
	public List<ContactBox> getAllData(Long userId) {
		QueryBuilder<ContactBox, String> builder = queryBuilder();
		try {
			builder.where().eq("dbId", getDbId()).and().eq("userId", userId);
			return builder.query();
		} catch (SQLException e) {
			logger.error("Error ocurred in getAllData(). {}", Utils.getStackTrace(e));
			return null;
		}
	}
	
	/**
	 * Removes every contact box of the user in one statement and returns the deleted-row count,
	 * which is 0 when nothing matched or the delete failed.
	 */
	public int delete(Long userId) {
		try {
			DeleteBuilder<ContactBox, String> builder = deleteBuilder();
			builder.where().eq("dbId", getDbId()).and().eq("userId", userId);
			return builder.delete();
		} catch (SQLException e) {
			logger.error("Error ocurred in delete(). {}", Utils.getStackTrace(e));
			return 0;
		}
	}
}
