/*
 * Holds ManageUser rows that link users to modules, looked up by dbId, userId and module name. The
 * reads, the bulk delete and the name update add a dbId = getDbId() condition, while
 * deleteModuleUser filters by module alone. Every method except updateUserName catches only
 * SQLException, so other exceptions reach the caller. Caught failures give null or 0.
 */
package com.elvania.crm.storage.dao;

import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.ManageUser;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManageUserDaoImpl extends DbBaseDaoImpl<ManageUser, Long> {
    private Logger logger = LoggerFactory.getLogger(ManageUserDaoImpl.class);

    public ManageUserDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ManageUser.class);
    }

    /**
     * 根据模块名称查询相应权限人
     *
     * @param userId 用户ID
     * @param modelName 模块名称
     */
    public List<ManageUser> getAllUserByModule(Long userId, String modelName) {
        // All three conditions must match, so a user with no rows for the module gets an empty
        // list. The result is null only after a SQLException.
        QueryBuilder<ManageUser, Long> qb = queryBuilder();
        try {
            qb.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("module", modelName);
            return qb.query();
        } catch (SQLException e) {
            Log.e("MyTag", "Error ocurred in getAllData().mailManageUse:" + e);
            return null;
        }
    }

    /**
     * Both userId and id must match within the current dbId, so an id that belongs to another user
     * yields null.
     */
    public ManageUser getUserById(Long userId, Long id) {
        QueryBuilder<ManageUser, Long> qb = queryBuilder();
        try {
            qb.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("id", id);
            return qb.queryForFirst();
        } catch (SQLException e) {
            Log.e("MyTag", "Error ocurred in getAllData().mailManageUse:" + e);
            return null;
        }
    }

    /**
     * Removes the current dbId's rows and returns how many were deleted, or 0 on error.
     */
    public int deleteAll() {
        int ret = 0;
        try {
            DeleteBuilder<ManageUser, Long> delete = deleteBuilder();
            delete.where().eq("dbId", getDbId());
            ret = delete.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete(). {}", Utils.getStackTrace(e));
        }
        return ret;
    }

    /**
     * 根据模块名称删除管理员或者负责人
     *
     * @param module 模块名称
     */
    public void deleteModuleUser(String module) {
        DeleteBuilder<ManageUser, Long> deleteBuilder = deleteBuilder();
        try {
            // There is no dbId or userId condition here, so matching rows of every dbId and user
            // are removed. The deleted count is discarded.
            deleteBuilder.where().eq("module", module);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public int updateUserName(Long id, String username) {
        int ret = 0;
        try {
            UpdateBuilder<ManageUser, Long> update = updateBuilder();
            // Writes only displayName, on the row with this id in the current dbId. Returns the
            // rows changed.
            update.where().eq("dbId", getDbId()).and().eq("id", id);
            update.updateColumnValue("displayName", username);
            ret = update.update();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return ret;
    }
}
