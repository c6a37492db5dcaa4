/*
 * Stores custom notifications with ORMLite; the raw SQL here reads them from table
 * im_system_alert. Every query and delete is limited to the dbId from the base class and to a
 * userId. Some methods take that userId as an argument, while saveOrUpdate and deleteByDataId read
 * the current one from DataUtils. The class inserts notifications without duplicating a dataId,
 * reads them by message type, builds raw SQL for unread counts and the newest creation time, and
 * deletes rows by type, user, dataId or age. Failures are logged rather than thrown, and callers
 * get null, 0 or 0L instead.
 */
package com.netease.helper;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.netease.notification.CustomNotification;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.model.mail.MailItem;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomNotificationDaoImpl extends DbBaseDaoImpl<CustomNotification, Long> {
    private Logger logger = LoggerFactory.getLogger(CustomNotificationDaoImpl.class);

    public CustomNotificationDaoImpl(ConnectionSource connectionSource) throws Exception {
        super(connectionSource, CustomNotification.class);
    }

    /**
     * The JVM runs this holder's static block once, on the first getInstance call. The DAO
     * returned by DBHelper is cast to this class. If getDao throws SQLException, instance stays
     * null and every later getInstance returns null.
     */
    private static class SystemAlertDaoImplHelper {
        private static CustomNotificationDaoImpl instance;
        static {
            try {
                instance = (CustomNotificationDaoImpl) DBHelper.getInstance().getDao(CustomNotification.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public static CustomNotificationDaoImpl getInstance() {
        return SystemAlertDaoImplHelper.instance;
    }

    /**
     * Each element goes through saveOrUpdate, so items whose dataId is already stored are skipped,
     * not changed.
     */
    public void saveOrUpdateAll(List<CustomNotification> customNotifications) {
        for (CustomNotification customNotification : customNotifications) {
            saveOrUpdate(customNotification);
        }
    }

    /**
     * Only inserts. A row is created when no row matches the current dbId, the current user and
     * this dataId; a matching row is left untouched. The userId is set from DataUtils just before
     * create, so the stored row belongs to the current user.
     */
    public void saveOrUpdate(CustomNotification customNotification) {
        try {
            QueryBuilder<CustomNotification, Long> builder = queryBuilder();
            builder.where().eq("dbId", getDbId()).and().eq("userId", DataUtils.getUserId())
                    .and().in("dataId", customNotification.getDataId());
            CustomNotification uentity = builder.queryForFirst();
            if (uentity == null) {
                customNotification.setUserId(DataUtils.getUserId());
                create(customNotification);
            }
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Returns the rows for this user in the current dbId whose messageType is one of msgTypes. If
     * the query throws, it returns null rather than an empty list.
     */
    public List<CustomNotification> getAlertsByModule(Long userId, Object... msgTypes) {
        List<CustomNotification> customNotifications = null;
        try {
            QueryBuilder<CustomNotification, Long> builder = queryBuilder();
            builder.where().eq("dbId", getDbId()).and().eq("userId", userId)
                    .and().in("messageType", msgTypes);

            customNotifications = builder.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return customNotifications;
    }

    /**
     * Returns a map from message type name to unread count, where unread means `read` = '0'. Types
     * with no unread rows are left out of the map. The result is null when types is null or the
     * query fails.
     */
    public Map<String, Integer> getSNUnread(Long userId, CustomNotification.Type[] types) {

        Map<String, Integer> map = null;
        if (types != null) {
            try {
                StringBuilder sql = new StringBuilder("select messageType, count(locPkId) as unread from im_system_alert where");
                sql.append(" `read` = '0'");
                sql.append(" and dbId = " + getDbId());
                sql.append(" and userId = " + userId);
                sql.append(" and `messageType` in (");
                // Each enum name is quoted and followed by a comma, and deleteCharAt then drops
                // the last comma. For types {A, B} the clause becomes "in ('A','B')". With an
                // empty array the statement cannot run, so the error is logged and the method
                // returns null.
                for (CustomNotification.Type type : types) {
                    sql.append("'");
                    sql.append(type.name());
                    sql.append("'");
                    sql.append(",");
                }
                sql.deleteCharAt(sql.length() - 1);
                sql.append(") group by messageType;");
                GenericRawResults<String[]> stringResults = queryRaw(sql.toString());
                List<String[]> strArgs = stringResults.getResults();
                if (strArgs != null) {
                    map = new HashMap<>();
                    for (String[] str : strArgs) {
                        if (str != null) {
                            // Raw results come back as strings: column 0 is messageType and column
                            // 1 is the count, parsed to Integer.
                            map.put(str[0], Integer.valueOf(str[1]));
                        }
                    }
                }
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }
        return map;
    }

    /**
     * Gives one total instead of a count per type: the unread rows of all the given types added
     * together. It returns 0 when types is null, when there is no result row, or when the query
     * fails.
     */
    public int getAlertUnread(Long userId, CustomNotification.Type[] types) {
        if (types != null) {
            try {
                StringBuilder sql = new StringBuilder("select count(locPkId) as unread from im_system_alert where");
                sql.append(" `read` = '0'");
                sql.append(" and dbId = " + getDbId());
                sql.append(" and userId = " + userId);
                sql.append(" and `messageType` in (");
                for (CustomNotification.Type type : types) {
                    sql.append("'");
                    sql.append(type.name());
                    sql.append("'");
                    sql.append(",");
                }
                sql.deleteCharAt(sql.length() - 1);
                sql.append(");");
                GenericRawResults<String[]> stringResults = queryRaw(sql.toString());
                String[] strArgs = stringResults.getFirstResult();
                if (strArgs != null) {
                    String strResult = strArgs[0];
                    if (strResult != null) {
                        return Integer.valueOf(strResult);
                    }
                }

            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }

        return 0;
    }


    /**
     * Returns the largest createdTime over the given types, counting read and unread rows alike.
     * When nothing matches, SQL max gives NULL, strResult is null, and the method returns 0L; it
     * also returns 0L on error.
     */
    public Long getLastestTime(Long userId, CustomNotification.Type[] types) {

        if (types != null) {
            try {
                StringBuilder sql = new StringBuilder("select max(createdTime) as lastesttime from im_system_alert where");
                sql.append(" dbId = " + getDbId());
                sql.append(" and userId = " + userId);
                sql.append(" and `messageType` in (");
                for (CustomNotification.Type type : types) {
                    sql.append("'");
                    sql.append(type.name());
                    sql.append("'");
                    sql.append(",");
                }
                sql.deleteCharAt(sql.length() - 1);
                sql.append(");");
                GenericRawResults<String[]> stringResults = queryRaw(sql.toString());
                String[] strArgs = stringResults.getFirstResult();
                if (strArgs != null) {
                    String strResult = strArgs[0];
                    System.out.println("lastestTime:" + strResult);
                    if (strResult != null) {
                        return Long.valueOf(strResult);
                    }
                }

            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }

        return 0L;
    }

    /**
     * Returns the number of rows deleted. A null msgTypes returns 0 without touching the database.
     */
    public int deleteAlert(Long userId, Object... msgTypes) {
        int result = 0;
        if (msgTypes != null) {
            try {
                DeleteBuilder<CustomNotification, Long> deleteBuilder = deleteBuilder();
                deleteBuilder.where().eq("dbId", getDbId()).and().eq("userId", userId)
                        .and().in("messageType", msgTypes);
                result = deleteBuilder.delete();
            } catch (Exception e) {
                logger.error(Utils.getStackTrace(e));
            }
        }
        return result;
    }

    /**
     * Deletes every notification of this user in the current dbId, whatever its type.
     */
    public int deleteAll(Long userId) {
        int result = 0;
        try {
            DeleteBuilder<CustomNotification, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId()).and().eq("userId", userId);
            result = deleteBuilder.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return result;
    }

    /**
     * Always works on the current user from DataUtils, since no userId is passed.
     */
    public int deleteByDataId(String dataId) {
        int result = 0;
        try {
            DeleteBuilder<CustomNotification, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId()).and().eq("userId", DataUtils.getUserId())
                    .and().eq("dataId", dataId);
            result = deleteBuilder.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return result;
    }

    /**
     * Deletes only rows whose createdTime is strictly less than limit, so limit must use the same
     * unit as createdTime. With limit 1000, a row at 999 is deleted and a row at 1000 is kept.
     */
    public int deleteByMsgTime(Long userId, Long limit) {
        int result = 0;
        try {
            DeleteBuilder<CustomNotification, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId()).and().eq("userId", userId).and().lt("createdTime", limit);
            result = deleteBuilder.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return result;
    }

    /**
     * Returns nothing. It loads the alerts of the given types and reads each alert's content as a
     * JSON list of MailItem. An alert is deleted when an item in that list is matched against
     * dataId.
     */
    public void getAlertContent(Long userId, Long dataId, Object... msgTypes) {
        List<CustomNotification> alerts = getAlertsByModule(userId, msgTypes);
        if (alerts != null && alerts.size() > 0) {
            for (CustomNotification alert : alerts) {
                String mailItemPayload = alert.getContent();
                if (StringUtils.hasLength(mailItemPayload)) {
                    Gson gson = new Gson();
                    // Because of type erasure, a TypeToken is needed for Gson to build a List of
                    // MailItem rather than a list of generic maps.
                    Type collectionType = new TypeToken<List<MailItem>>() {
                    }.getType();
                    List<MailItem> mailItems = (List<MailItem>) gson.fromJson(mailItemPayload, collectionType);
                    if (mailItems != null && mailItems.size() > 0) {
                        for (MailItem mailItem : mailItems) {
                            if (dataId == mailItem.getDataId()) {
                                try {
                                    delete(alert);
                                    // The break stops scanning this alert's items once it is
                                    // deleted, and the outer loop goes on to the next alert.
                                    break;
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts every row for the user in the current dbId, read or not, whose messageType is not
     * alter_dynamic. Unlike the other raw queries, dbId and userId are bound through "?"
     * parameters here instead of being concatenated into the SQL. Returns 0 when there is no
     * result or on error.
     */
    public int getAllunReadCount(String userId) {
        try {
            StringBuilder sql = new StringBuilder("select count(locPkId) as unread_count from im_system_alert where");
            sql.append(" dbId = ? and userId = ? and messageType <> '" + CustomNotification.Type.alter_dynamic.name() + "'");
            GenericRawResults<String[]> stringResults = queryRaw(sql.toString(), String.valueOf(getDbId()), userId);
            String[] strArgs = stringResults.getFirstResult();
            if (strArgs != null) {
                String strResult = strArgs[0];
                if (strResult != null) {
                    return Integer.valueOf(strResult);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return 0;
    }
}
