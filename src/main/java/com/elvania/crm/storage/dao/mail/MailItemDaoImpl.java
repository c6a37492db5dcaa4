/*
 * Stores each user's mail list items: moving them between folders, tracking read, flag and receipt
 * state, finding them by folder, tag, contact, contact box or red flag, and inserting or patching
 * them. Every statement is scoped by the base class's getDbId(), and single-mail operations key on
 * dataId. The systemFolder column separates contact-box items (true) from folder items (false),
 * and several methods pick their id column from it. updateItem also clears the matching
 * MailPreview rows through the DBHelper singleton, so the item and its preview are replaced
 * together.
 */
package com.elvania.crm.storage.dao.mail;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.constant.MailConstant;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.data.model.mail.MailPreview;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailItemDaoImpl extends DbBaseDaoImpl<MailItem, Long> {

	private Logger logger = LoggerFactory.getLogger(MailItemDaoImpl.class);

	public MailItemDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, MailItem.class);
	}

	/**
	 * 
	 * @param userId
	 * @param id
	 * @param systemFolder true/contactsbox
	 */
	public int delete(Long userId, Long id, boolean systemFolder) {
		try {
			DeleteBuilder<MailItem, Long> builder = deleteBuilder();
			// The flag decides which column the id is compared with: contactBoxId when true,
			// folderId when false. The systemFolder column must also equal the flag, so a
			// contact-box id never removes a folder row that happens to carry the same number.
			if (systemFolder) {
				// contactbox
				builder.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("contactBoxId", id).and().eq("systemFolder", true);
			} else {
				builder.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("folderId", id).and().eq("systemFolder", false);
			}
			return builder.delete();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
			return 0;
		}
	}

	/**
	 * Removes every row of the mail, whatever its folder or systemFolder value. updateItem relies
	 * on this to clear old rows before saving.
	 */
	public int deleteByDataId(Long dataId) {
		try {
			DeleteBuilder<MailItem, Long> builder = deleteBuilder();
			builder.where().eq("dbId", getDbId()).and().eq("dataId", dataId);
			return builder.delete();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
			return 0;
		}
	}

	public int updateReadStatus(boolean status, Long dataId) {
		UpdateBuilder<MailItem, Long> builder = updateBuilder();
		try {
			// All rows sharing the dataId are updated, so a mail stored both as a folder item and
			// as a contact-box item keeps a single read state.
			builder.updateColumnValue("read", status);
			builder.where().eq("dbId", getDbId()).and().eq("dataId", dataId);
			return builder.update();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
			return 0;
		}
	}

	public int updateFlagStatus(String status, Long dataId) {
		UpdateBuilder<MailItem, Long> builder = updateBuilder();
		try {
			// The flag is stored as the given String. It is separate from the boolean isRedFlag
			// column that getRedFlagData filters on.
			builder.updateColumnValue("flag", status);
			builder.where().eq("dbId", getDbId()).and().eq("dataId", dataId);
			return builder.update();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
			return 0;
		}
	}

	public int updateReadAndNeedReceiptStatus(Long dataId) {
		UpdateBuilder<MailItem, Long> builder = updateBuilder();
		try {
			// 同时更新 已读和成功发送到回执
			builder.updateColumnValue("needReceipt", false);
			// Both columns are set in one UPDATE, so the read mark and the cleared receipt request
			// land together on every row of that dataId.
			builder.updateColumnValue("read", true);
			builder.where().eq("dbId", getDbId()).and().eq("dataId", dataId);
			return builder.update();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
			return 0;
		}
	}

	/**
	 * 
	 * @Title: getAllData
	 * @Description: 获取列表数据
	 * @param userId
	 * @param id
	 */
	public List<MailItem> getAllData(Long userId, Long id) {
		QueryBuilder<MailItem, Long> builder = queryBuilder();
		try {
			builder.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("folderId", id);
			// Passing false sorts in descending order, putting the newest sentDateTime first. The
			// list methods below sort the same way.
			builder.orderBy("sentDateTime", false);
			return builder.query();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
			return null;
		}
	}

	// 获取标旗信箱
	public List<MailItem> getRedFlagData(Long userId) {
		// Stays null on failure, so callers see null after a logged error and an empty list when
		// nothing is flagged.
		List<MailItem> list = null;
		QueryBuilder<MailItem, Long> builder = queryBuilder();
		try {
			builder.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("isRedFlag", true);
			builder.orderBy("sentDateTime", false);
			list = builder.query();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
		return list;
	}

	public MailItem getDataByDataId(Long dataId) {
		MailItem mailItem = null;
		QueryBuilder<MailItem, Long> builder = queryBuilder();
		try {
			builder.where().eq("dbId", getDbId()).and().eq("dataId", dataId);
			// Returns null when no row matches. If several rows share the dataId, this query does
			// not fix which one is returned.
			mailItem = builder.queryForFirst();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
		return mailItem;
	}

	/**
	 * 联系人,协同人下的邮件
	 * 
	 * @Title: getContactsData
	 * @param userId
	 * @param contactId
	 * @param custId 是否为协同人
	 */
	public List<MailItem> getContactsData(Long userId, String contactId, boolean custId) {
		List<MailItem> list = null;
		QueryBuilder<MailItem, Long> builder = queryBuilder();
		try {
			// When the flag is true, contactId is compared with the custId column; otherwise it is
			// compared with contactId. Both branches drop items whose folderId equals the DELBOX
			// value, so deleted mail does not show up under a person.
			if (custId) {
				// 协同人
				builder.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("custId", contactId).and()
						.ne("folderId", MailConstant.MailFolder.DELBOX.getValue());
			} else {
				builder.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("contactId", contactId).and()
						.ne("folderId", MailConstant.MailFolder.DELBOX.getValue());
				
			}
			builder.orderBy("sentDateTime", false);
			list = builder.query();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
		return list;
	}

	// 标签里的邮件
	public List<MailItem> getTagsData(Long userId, Long tagId) {
		List<MailItem> list = null;
		QueryBuilder<MailItem, Long> builder = queryBuilder();
		try {
			// Tagged mail is matched on tagId alone, whatever folder it sits in.
			builder.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("tagId", tagId);
			builder.orderBy("sentDateTime", false);
			list = builder.query();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
		return list;
	}

	public List<MailItem> getContactsEmail(Long userId, String contactBoxId) {
		QueryBuilder<MailItem, Long> mailBuilder = queryBuilder();
		try {
			// Selects the same rows that the contact-box branch of delete removes, newest first.
			// Null signals a logged error.
			mailBuilder.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("contactBoxId", contactBoxId)
					.and().eq("systemFolder", true);
			mailBuilder.orderBy("sentDateTime", false);
			return mailBuilder.query();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
			return null;
		}
	}

	public void updateItem(MailItem mailItem) {
		try {
			// The old item rows and preview rows for this dataId are deleted first, so the save
			// that follows does not sit next to stale copies.
			this.deleteByDataId(mailItem.getDataId());
			((MailPreviewDaoImpl) DBHelper.getInstance().getDao(MailPreview.class)).deleteDataById(mailItem.getDataId());
			this.saveData(mailItem);
		} catch (Exception e) {
			logger.info(Utils.getStackTrace(e));
		}
	}

	public void saveOrUpdate(MailItem mailItem) {
		if (mailItem != null) {
			try {
				QueryBuilder<MailItem, Long> builder = queryBuilder();
				// An existing row is identified by dataId plus systemFolder, so a folder copy and
				// a contact-box copy of one mail are looked up and updated separately.
				builder.where().eq("dbId", getDbId()).and().eq("dataId", mailItem.getDataId()).and().eq("systemFolder", mailItem.isSystemFolder());
				MailItem item = builder.queryForFirst();
				if (item == null) {
					saveData(mailItem);
				} else {
					// When a tagId is set, only that column is written and the other stored values
					// stay untouched. Otherwise the base update rewrites the whole row matched by
					// its id field.
					if (mailItem.getTagId() != null) {
						UpdateBuilder<MailItem, Long> updateBuilder = updateBuilder();
						updateBuilder.updateColumnValue("tagId", mailItem.getTagId());
						updateBuilder.where().eq("dbId", getDbId()).and().eq("dataId", mailItem.getDataId()).and().eq("systemFolder", mailItem.isSystemFolder());
						updateBuilder.update();
					} else {
						update(mailItem);
					}
				}
			} catch (Exception e) {
				logger.error(Utils.getStackTrace(e));
			}
		}
	}

	/**
	 * 
	 * @param isCust 是否协同人
	 * @param mailItem
	 */
	public void saveOrUpdateItem(Boolean isCust, MailItem mailItem) {
		if (mailItem != null) {
			try {
				QueryBuilder<MailItem, Long> builder = queryBuilder();
				builder.where().eq("dbId", getDbId()).and().eq("dataId", mailItem.getDataId())
						.and().eq("systemFolder", mailItem.isSystemFolder());
				MailItem item = builder.queryForFirst();
				if (item == null) {
					saveData(mailItem);
				} else {
					UpdateBuilder<MailItem, Long> updateBuilder = updateBuilder();
					// isCust chooses the single column that is copied: custId when true, contactId
					// when false. Every other stored field keeps its value.
					if (isCust) {
						// 协同人
						updateBuilder.updateColumnValue("custId", mailItem.getCustId());
					} else {
						// 联系人
						updateBuilder.updateColumnValue("contactId", mailItem.getContactId());
					}
					updateBuilder.where().eq("dbId", getDbId()).and().eq("dataId", mailItem.getDataId()).and()
							.eq("systemFolder", mailItem.isSystemFolder());
					updateBuilder.update();
				}
			} catch (Exception e) {
				logger.error(Utils.getStackTrace(e));
			}
		}
	}

	/**
	 * 更改邮件列表数据到别的文件夹
	 * 
	 * @Title: updateFolderId
	 * @param dataId
	 * @param folderId
	 */
	public int updateFolderId(Long dataId, Long folderId) {
		UpdateBuilder<MailItem, Long> builder = updateBuilder();
		try {
			// Moves every row of the mail to the new folder. The preview table is moved by
			// MailPreviewDaoImpl.updateFolderId, which is a separate call.
			builder.updateColumnValue("folderId", folderId);
			builder.where().eq("dbId", getDbId()).and().eq("dataId", dataId);
			return builder.update();
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
			return 0;
		}
	}

	/**
	 * 读取本地邮件信箱邮件阅读状态
	 */
	public boolean getReadStatus(Long dataId) {
		QueryBuilder<MailItem, Long> builder = queryBuilder();
		try {
			builder.where().eq("dbId", getDbId()).and().eq("dataId", dataId);
			MailItem mailItem = builder.queryForFirst();
			// A missing row and a failed query both return false, so false does not tell an unread
			// mail from one that is not stored locally.
			if (mailItem != null) {
				return mailItem.isRead();
			}
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
		return false;
	}

	/**
	 * 
	 * @Title: getLocalCount
	 * @Description: 本地邮件数
	 * @param dataIds
	 */
	public int getLocalCount(String dataIds) {
		// dataIds is comma-joined ("12,34"): one parameter holding the whole list matches no row,
		// so each id is bound on its own and the counts are added. The count comes from the first
		// column of the first result row. A SQLException returns what was counted so far.
		String sql = "select count(0) as count from mail_list_item where dbId = ? and dataId in (?)";
		int count = 0;
		try {
			// Example: "12, 34" splits into "12" and " 34", and the second is trimmed to "34",
			// giving two queries. If 12 has one row and 34 has none, the result is 1. An empty
			// string still produces one empty id and one query.
			for (String dataId : dataIds.split(",")) {
				GenericRawResults<String[]> rawResults = this.queryRaw(sql, String.valueOf(getDbId()), dataId.trim());
				String[] result = rawResults.getFirstResult();
				if (result != null) {
					count += Integer.valueOf(result[0]);
				}
			}
		} catch (SQLException e) {
			logger.error(Utils.getStackTrace(e));
		}
		return count;
	}
}
