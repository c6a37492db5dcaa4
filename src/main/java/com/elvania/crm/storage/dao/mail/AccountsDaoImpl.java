/*
 * Reads and deletes mail account rows for one user, with every statement filtered by the base
 * class's getDbId() as well as the userId column. Failures are logged and turned into a null list
 * or a zero count instead of being thrown.
 */
package com.elvania.crm.storage.dao.mail;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.mail.Accounts;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountsDaoImpl extends DbBaseDaoImpl<Accounts, Long> {

	private Logger logger = LoggerFactory.getLogger(AccountsDaoImpl.class);

	public AccountsDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, Accounts.class);
	}

	/**
	 * Returns each row whose dbId and userId both match. An empty list means no account matched,
	 * while null means the query threw and was logged.
	 */
	public List<Accounts> getAllData(long loginUserId) {
		QueryBuilder<Accounts, Long> builder = queryBuilder();
		try {
			builder.where().eq("dbId", getDbId()).and()
					.eq("userId", loginUserId);
			return builder.query();
		} catch (SQLException e) {
			logger.error("AccountsDaoImpl: Error ocurred in getAllData(). {}", Utils.getStackTrace(e));
			return null;
		}
	}

	/**
	 * The returned count is 0 both when nothing matched and when the delete threw, so 0 alone does
	 * not show which case happened.
	 */
	public int delete(Long loginUserId) {
		try {
			DeleteBuilder<Accounts, Long> builder = deleteBuilder();
			builder.where().eq("dbId", getDbId()).and()
					.eq("userId", loginUserId);
			return builder.delete();
		} catch (SQLException e) {
			logger.error("AccountsDaoImpl: Error ocurred in delete(). {}", Utils.getStackTrace(e));
			return 0;
		}
	}
	
}
