/*
 * Stores departments per dbId: each query, delete and upsert matches the current dbId, together
 * with the department id where one applies, so departments under other dbIds are left alone.
 */
package com.elvania.crm.storage.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

public class DepartmentDaoImpl extends DbBaseDaoImpl<Department, Long> {

    public DepartmentDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Department.class);
    }

    @Override
    public List<Department> getAllData() {
        QueryBuilder<Department, Long> qb = this.queryBuilder();
        try {
            qb.orderBy("id", true);
            qb.where().eq("dbId", getDbId());
            return qb.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    public int deleteAll() {
        try {
            DeleteBuilder<Department, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId());
            return deleteBuilder.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return 0;
    }

    @Override
    public int deleteById(Long id) {
        // A null id returns 0 without touching the database.
        if (id == null) {
            return 0;
        }
        try {
            DeleteBuilder<Department, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId()).and().eq("id", id);
            return deleteBuilder.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return 0;
    }

    public int saveOrUpdate(Department department) {
        try {
            // Matches on dbId and id. An existing row gets only its department name refreshed;
            // otherwise the department is inserted through saveData. The result is the written row
            // count, or 0 on any failure, including a null department.
            Department old = this.queryBuilder().where().eq("dbId", getDbId()).and()
                    .eq("id", department.getId()).queryForFirst();
            if (old != null) {
                old.setDeptName(department.getDeptName());
                // Calls update directly, but its exceptions are still caught below.
                return update(old);
            } else {
                return saveData(department);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return 0;
    }

    /**
     * 通过deptId取department
     * 
     * @param deptId
     */
    public Department getDepartmentById(Long deptId) {
        // Returns the first matching row, or null when none exists or the query fails.
        QueryBuilder<Department, Long> qb = this.queryBuilder();
        try {
            qb.where().eq("dbId", getDbId()).and().eq("id", deptId);
            List<Department> list = qb.query();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }
}
