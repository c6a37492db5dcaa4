/*
 * Manages UserDetail rows, addressed by the current dbId plus userId. Writes come in three forms:
 * a whole-entity update or insert, targeted column updates through UpdateBuilder, and an insert
 * when no row is found. Reads use both the query builder and raw SQL. Most write methods first
 * query for an existing row and then update it or insert a new one. A shared instance is created
 * lazily from DBHelper through a nested holder class. Exceptions are logged and swallowed, so
 * reads return null or 0 on failure.
 */
package com.elvania.crm.storage.dao;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.UserDetail;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;

public class UserDetailDaoImpl extends DbBaseDaoImpl<UserDetail, Long> {

    /**
     * Returns the holder's instance, which is null if DBHelper threw while the holder was first
     * initialised.
     */
    public static UserDetailDaoImpl getInstance() {
        return UserDetailDaoImplHelper.instance;
    }

    public UserDetailDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, UserDetail.class);
    }

    /**
     * A null userId returns null before touching the database. Otherwise the result is the first
     * row for the user in the current dbId.
     */
    public UserDetail getDataByUserId(Long userId) {
        if (userId == null) {
            return null;
        }

        QueryBuilder<UserDetail, Long> qb = queryBuilder();
        UserDetail ret = null;
        try {
            qb.where().eq("dbId", getDbId()).and().eq("userId", userId);
            ret = qb.queryForFirst();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }

        return ret;
    }

    /**
     * Returns the number of the user's rows removed in the current dbId, or 0 on error.
     */
    public int deleteByUserId(Long userId) {
        int ret = 0;
        try {
            DeleteBuilder<UserDetail, Long> db = deleteBuilder();
            db.where().eq("dbId", getDbId()).and().eq("userId", userId);
            ret = db.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return ret;
    }

    /**
     * Upsert for the photo. A found row is changed and written back whole via update. When no row
     * exists, a new row is inserted with only photoUrl and userId set here.
     */
    public void updatePhotoUrl(Long userId, String photoUrl) {
        QueryBuilder<UserDetail, Long> qb = queryBuilder();
        try {
            qb.where().eq("dbId", getDbId()).and().eq("userId", userId);
            UserDetail userDetail = qb.queryForFirst();
            if (userDetail != null) {
                userDetail.setPhotoUrl(photoUrl);
                update(userDetail);
            } else {
                UserDetail detail = new UserDetail();
                detail.setPhotoUrl(photoUrl);
                detail.setUserId(userId);
                saveData(detail);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Changes the two columns only when a row already exists. Unlike updatePhotoUrl it never
     * inserts, so a call for an unknown user does nothing.
     */
    public void updatePhotoUrlandDisplayName(Long userId, String photoUrl, String displayName) {
        QueryBuilder<UserDetail, Long> qb = queryBuilder();
        try {
            qb.where().eq("dbId", getDbId()).and().eq("userId", userId);
            UserDetail userDetail = qb.queryForFirst();
            if (userDetail != null) {
                // The first query only checks that a row exists. The UpdateBuilder then writes
                // both columns on every row matching dbId and userId.
                UpdateBuilder<UserDetail, Long> update = updateBuilder();
                update.where().eq("dbId", getDbId()).and().eq("userId", userId);
                update.updateColumnValue("displayName", displayName);
                update.updateColumnValue("photoUrl", photoUrl);
                update.update();
            }

        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    public String getPhotoUrl(String userId) {
        String ret = null;
        String[] args = null;
        try {
            // Raw SQL against the user_detail table. dbId is converted to a string to match
            // queryRaw's String arguments, and userId is already a string. The result is column 0
            // of the first row, or null when no row matches.
            GenericRawResults<String[]> results = queryRaw("select photoUrl from user_detail where dbId = ? and userId = ?", String.valueOf(getDbId()),
                    userId);
            args = results.getFirstResult();
            if (args != null) {
                ret = args[0];
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return ret;
    }

    /**
     * When a row exists, overwrites six profile columns with detail's values. photoUrl is not
     * among them, so a stored photo is kept. When no row exists, detail is inserted whole. A null
     * detail throws inside the try and is only logged.
     */
    public void saveOrUpdateData(UserDetail detail) {
        QueryBuilder<UserDetail, Long> qb = queryBuilder();
        try {
            qb.where().eq("dbId", getDbId()).and().eq("userId", detail.getUserId());
            UserDetail userDetail = qb.queryForFirst();
            if (userDetail != null) {
                UpdateBuilder<UserDetail, Long> update = updateBuilder();
                update.where().eq("dbId", getDbId()).and().eq("userId", detail.getUserId());
                update.updateColumnValue("displayName", detail.getDisplayName());
                update.updateColumnValue("homeAddress", detail.getHomeAddress());
                update.updateColumnValue("workTel", detail.getWorkTel());
                update.updateColumnValue("mobile", detail.getMobile());
                update.updateColumnValue("remark", detail.getRemark());
                update.updateColumnValue("gender", detail.getGender());
                update.update();
            } else {
                saveData(detail);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }

    }

    /**
     * Scoped to the current dbId. Returns the rows removed, or 0 on SQLException.
     */
    public int deleteAll() {
        int ret = 0;
        try {
            DeleteBuilder<UserDetail, Long> delete = deleteBuilder();
            delete.where().eq("dbId", getDbId());
            ret = delete.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
        }
        return ret;
    }

    /**
     * The JVM initialises this holder, and so runs its static block, only when getInstance first
     * reads instance.
     */
    private static class UserDetailDaoImplHelper {

        private static UserDetailDaoImpl instance = null;

        static {
            try {
                // If getDao throws SQLException, instance stays null and the block is not run
                // again.
                instance = (UserDetailDaoImpl) DBHelper.getInstance().getDao(UserDetail.class);
            } catch (SQLException e) {
            }
        }
    }
}
