/*
 * Stores authorized apps scoped to the current dbId: each method filters or matches on that
 * column, so rows saved under another dbId are neither returned nor deleted. Errors are logged and
 * turned into 0 or null.
 */
package com.elvania.crm.storage.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.AuthzApp;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

/**
 * 授权应用信息
 */
public class AuthzAppDaoImpl extends DbBaseDaoImpl<AuthzApp, Long> {

    public AuthzAppDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, AuthzApp.class);
    }

    /**
     * 保存或更新授权应用
     * 
     * @param authzApp
     */
    public int saveOrUpdate(AuthzApp authzApp) {
        try {
            // An existing app is matched by appId within the current dbId, and only its redirect
            // URL is refreshed; every other stored column is kept. A null argument fails here and
            // is caught, giving 0.
            AuthzApp old = queryBuilder().where().eq("appId", authzApp.getAppId()).and()
                    .eq("dbId", getDbId()).queryForFirst();
            if (old == null) {
                // New apps are inserted through saveData; the result is the written row count, 1
                // on success.
                return saveData(authzApp);
            } else {
                old.setRedirectURL(authzApp.getRedirectURL());
                return updateData(old);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return 0;
    }

    /**
     * 批量删除授权应用
     */
    public int deleteAuthzApps() {
        try {
            DeleteBuilder<AuthzApp, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId());
            return deleteBuilder.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return 0;
    }

    /**
     * 获取授权应用信息
     */
    public List<AuthzApp> getAuthzApps() {
        try {
            QueryBuilder<AuthzApp, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("dbId", getDbId());
            // An empty list means this dbId has no apps, while null means the query failed.
            return queryBuilder.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }
}
