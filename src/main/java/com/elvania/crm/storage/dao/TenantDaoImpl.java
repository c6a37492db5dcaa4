/*
 * Keeps Tenant rows identified by the dbid column and reads them back by dbid or by userId.
 * saveOrUpdate swaps an existing row with the same dbid for the given tenant by deleting and
 * re-inserting it. Lookups return the first match or null. Errors are logged and swallowed.
 */
package com.elvania.crm.storage.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;

public class TenantDaoImpl extends DbBaseDaoImpl<Tenant, Long> {

    public TenantDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Tenant.class);
    }

    /**
     * Deletes and then inserts instead of updating, so the stored row becomes exactly the tenant
     * passed in. Only the first row with that dbid is removed. A null tenant throws inside the try
     * and is only logged.
     */
    public void saveOrUpdate(Tenant tenant) {
        try {
            QueryBuilder<Tenant, Long> qb = queryBuilder();
            Where<Tenant, Long> where = qb.where();
            where.eq("dbid", tenant.getDbid());
            Tenant tenant2 = qb.queryForFirst();
            if (tenant2 != null) {
                delete(tenant2);
            }
            saveData(tenant);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Returns the whole Tenant for the dbid, or null when none exists or on error.
     */
    public Tenant getImageServer(Long dbid) {
        try {
            QueryBuilder<Tenant, Long> qb = queryBuilder();
            qb.where().eq("dbid", dbid);
            return qb.queryForFirst();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * A null userId returns null without querying.
     */
    public Tenant getCurrentTenant(Long userId) {
        if (userId == null) {
            return null;
        }

        try {
            QueryBuilder<Tenant, Long> qb = queryBuilder();
            qb.where().eq("userId", userId);
            return qb.queryForFirst();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * No where clause, so this clears the whole table and returns the count.
     */
    public int deleteAll() {
        int ret = 0;
        try {
            DeleteBuilder<Tenant, Long> delete = deleteBuilder();
            ret = delete.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return ret;
    }

}
