/*
 * Reads and clears the mail contacts owned by one employee id, matched on the empId column, inside
 * the current dbId. One query returns all of an employee's contacts, another narrows them to one
 * first-and-second group pair, and a delete wipes them all. Each method catches SQLException, logs
 * it and returns null or 0.
 */
package com.elvania.crm.storage.dao.mail;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.mail.MailContact;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailContactsDaoImpl extends DbBaseDaoImpl<MailContact, Long> {
	private Logger logger = LoggerFactory.getLogger(MailContactsDaoImpl.class);

	public MailContactsDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, MailContact.class);
	}
	
	/**
	 * The parameter is matched against the empId column. Null comes back only when the query
	 * threw.
	 */
	public List<MailContact> getDataByUserId(long empId) {
		QueryBuilder<MailContact, Long> builder = queryBuilder();
		try {
			builder.where().eq("dbId", getDbId()).and().eq("empId", empId);
			return builder.query();
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
			return null;
		}
	}

	/**
	 * 
	 * @Title: getAllData
	 * @Description: 获取联系人数据
	 * @param empId
	 * @param firstGroupId
	 * @param secondGroupId
	 */
	public List<MailContact> getAllData(long empId, Long firstGroupId, Long secondGroupId) {
		QueryBuilder<MailContact, Long> builder = queryBuilder();
		try {
			// All four conditions are joined with AND, so a row must match both group ids exactly.
			// For example, with firstGroupId 3 and secondGroupId 8 requested, a contact in groups
			// 3 and 7 is left out.
			builder.where().eq("dbId", getDbId()).and().eq("empId", empId).and().eq("firstGroupId", firstGroupId)
					.and().eq("secondGroupId", secondGroupId);
			return builder.query();
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
			return null;
		}
	}

	/**
	 * 
	 * @Title: deleteAllData
	 * @Description: 清空所有联系人
	 * @param empId
	 */
	public int deleteAllData(long empId) {
		DeleteBuilder<MailContact, Long> builder;
		try {
			builder = deleteBuilder();
			// Only dbId and empId are filtered, so one statement empties every group of that
			// employee. The returned number is how many contacts were removed.
			builder.where().eq("dbId", getDbId()).and().eq("empId", empId);
			return builder.delete();
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
			return 0;
		}
	}
}
