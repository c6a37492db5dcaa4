/*
 * Looks up Right rows by department, user, module and object, and clears them in bulk. The reads
 * filter on deptId and userId with no dbId condition. deleteAll(Long) is scoped to dbId and
 * userId, while deleteAll() has no condition at all. Any exception is logged and becomes null or
 * 0.
 */
package com.elvania.crm.storage.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.customer.saas.Right;
import com.elvania.crm.util.Utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RightDaoImpl extends DbBaseDaoImpl<Right, Long> {

    private Logger logger = LoggerFactory.getLogger(RightDaoImpl.class);

    public RightDaoImpl(ConnectionSource connectionSource) throws Exception {
        super(connectionSource, Right.class);
    }

    public List<Right> getAllRight(Long userId) {
        QueryBuilder<Right, Long> qb = queryBuilder();
        try {
            // Uses the fixed deptId -2 rather than a caller value. Otherwise this matches
            // getRightByDepartment.
            qb.where().eq("deptId", -2).and().eq("userId", userId);
            return qb.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    public List<Right> getRightByDepartment(Long deptId, Long userId) {
        QueryBuilder<Right, Long> qb = queryBuilder();
        try {
            qb.where().eq("deptId", deptId).and().eq("userId", userId);
            return qb.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    public List<Right> getRightByModule(Long deptId, Long userId, String module, String object) {
        QueryBuilder<Right, Long> qb = queryBuilder();
        try {
            // A null object drops the object condition, so rights for every object in the module
            // match. A non-null value narrows the result to that one object.
            if (object == null) {
                qb.where().eq("deptId", deptId).and().eq("userId", userId).and().eq("module", module);
            } else {
                qb.where().eq("deptId", deptId).and().eq("userId", userId).and().eq("module", module).and().eq("object", object);
            }
            return qb.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Builds the delete with no where clause, which removes every row in the table across all
     * users and dbIds.
     */
    public int deleteAll() {
        int ret = 0;
        try {
            DeleteBuilder<Right, Long> delete = deleteBuilder();
            ret = delete.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return ret;
    }

    /**
     * Limits the delete to one user in the current dbId and returns the count.
     */
    public int deleteAll(Long userId) {
        int ret = 0;
        try {
            DeleteBuilder<Right, Long> delete = deleteBuilder();
            delete.where().eq("dbId", getDbId()).and().eq("userId", userId);
            ret = delete.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return ret;
    }

}
