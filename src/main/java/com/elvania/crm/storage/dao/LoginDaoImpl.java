/*
 * Keeps Login rows per userId and timestamps each save so the most recent login can be found
 * later. saveOrUpdate replaces the user's existing row instead of editing it, getLastUser sorts by
 * that timestamp, and both getLastUser and getAllData keep only rows whose tmpUser is 0. Errors
 * are printed and swallowed.
 */
package com.elvania.crm.storage.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.Login;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class LoginDaoImpl extends DbBaseDaoImpl<Login, Long> {

    public LoginDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Login.class);
    }

    public void saveOrUpdate(Login login) {
        try {
            // The timestamp is set before saving, so getLastUser, which sorts updateTime
            // descending, returns the login saved most recently.
            login.setUpdateTime(new Date().getTime());
            QueryBuilder<Login, Long> qb = queryBuilder();
            Where<Login, Long> where = qb.where();
            where.eq("userId", login.getUserId());
            // Only the first row for this userId is removed before the new one is inserted.
            Login login2 = qb.queryForFirst();
            if (login2 != null) {
                delete(login2);
            }
            saveData(login);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Login getLastUser() {
        Login ret = null;
        try {
            QueryBuilder<Login, Long> qb = queryBuilder();
            List<Login> list = qb.orderBy("updateTime", false).where().eq("tmpUser", 0).query();
            if (list != null && list.size() > 0) {
                ret = list.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public List<Login> getAllData() {
        List<Login> list = null;
        try {
            QueryBuilder<Login, Long> qb = queryBuilder();
            list = qb.where().eq("tmpUser", 0).query();
            // An empty result is returned as null, not as an empty list.
            if (list != null && list.size() > 0) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
