/*
 * Reads and deletes a user's Module rows, returning them sorted by mid ascending so callers get a
 * stable order. Neither method filters by dbId. SQL errors are logged and become null or 0.
 */
package com.elvania.crm.storage.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.Module;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleDaoImpl extends DbBaseDaoImpl<Module, Integer> {
    private Logger logger = LoggerFactory.getLogger(ModuleDaoImpl.class);

    public ModuleDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Module.class);
    }

    public List<Module> getData(Long userId) {
        QueryBuilder<Module, Integer> qb = queryBuilder();
        try {
            // Sort order is ascending on mid.
            qb.orderBy("mid", true);
            qb.where().eq("userId", userId).prepare();
            return qb.query();
        } catch (SQLException e) {
            logger.error("Error ocurred in getData(). {}", Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Removes every module row of the user and returns the count. The count is 0 on error or when
     * the user had no rows.
     */
    public int delete(Long userId) {
        int ret = 0;
        try {
            DeleteBuilder<Module, Integer> delete = deleteBuilder();
            delete.where().eq("userId", userId);
            ret = delete.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete(). {}", Utils.getStackTrace(e));
        }
        return ret;
    }

}
