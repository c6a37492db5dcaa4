/*
 * Reads and writes Employee rows through ORMLite query, update and delete builders. Most methods
 * add a dbId = getDbId() condition so they see only that dbId's rows, while getPhotoUrl(Long,
 * Long) takes the dbId as an argument. Lookups by id, IM account id or name feed the small
 * getters, the batch resolver getEmployees and saveOrUpdate, which merges incoming fields into the
 * stored row. Query errors are logged and turned into null, 0 or a partial list rather than
 * thrown, so callers must check what comes back.
 */
package com.elvania.crm.storage.dao;

import android.text.TextUtils;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.task.ScheduleTask_Employee;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmployeeDaoImpl extends DbBaseDaoImpl<Employee, Long> {
    private static Logger logger = LoggerFactory.getLogger(EmployeeDaoImpl.class);

    /**
     * Asks DBHelper for the Employee DAO on every call and casts it. Returns null if that lookup
     * or the cast throws, so callers must null-check before use.
     */
    public static EmployeeDaoImpl getInstance() {
        EmployeeDaoImpl dao = null;
        try {
            dao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return dao;
    }

    public EmployeeDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Employee.class);
    }

    /**
     * Returns every employee of the department within the current dbId, including rows marked
     * deleted. Returns null on query error.
     */
    public List<Employee> getEmps(long deptId) {
        QueryBuilder<Employee, Long> qb = queryBuilder();
        try {
            qb.where().eq("dbId", getDbId()).and().eq("deptId", deptId);
            return qb.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Same filter as getEmps, but a null deptId returns null before any query is built.
     */
    public List<Employee> getAllData(Long deptId) {
        if (deptId == null)
            return null;

        QueryBuilder<Employee, Long> qb = queryBuilder();
        try {
            qb.where().eq("dbId", getDbId()).and().eq("deptId", deptId);
            return qb.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Unlike the department variants, keeps only rows whose deleted column is "N", so users
     * disabled through updateUserAbled drop out of this list.
     */
    @Override
    public List<Employee> getAllData() {
        QueryBuilder<Employee, Long> qb = queryBuilder();
        try {
            qb.where().eq("dbId", getDbId()).and().eq("deleted", "N");
            return qb.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Returns the first row with this id in the current dbId. Returns null when none matches or
     * the query fails.
     */
    public Employee getEmployee(Long userId) {
        Employee emp = null;
        try {
            QueryBuilder<Employee, Long> qb = queryBuilder();
            qb.where().eq("dbId", getDbId()).and().eq("id", userId);
            emp = qb.queryForFirst();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return emp;
    }

    /**
     * Looks up by IM account id. getDisplayName and getPhotoUrl(String) depend on this and return
     * null when it finds nothing.
     */
    public Employee getEmployee(String imAccountId) {
        Employee emp = null;
        try {
            QueryBuilder<Employee, Long> qb = queryBuilder();
            qb.where().eq("dbId", getDbId()).and().eq("imAccountId", imAccountId);
            emp = qb.queryForFirst();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return emp;
    }


    public String getDisplayName(String imAccountId) {
        Employee emp = getEmployee(imAccountId);
        if (emp != null) {
            return emp.getDisplayName();
        }
        return null;
    }

    public String getPhotoUrl(String imAccountId) {
        Employee emp = getEmployee(imAccountId);
        if (emp != null) {
            return emp.getPhotoUrl();
        }
        return null;
    }

    /**
     * Fetches all listed ids with one IN query in the current dbId. A null list returns null, and
     * a query error also leaves the result null after logging.
     */
    public List<Employee> getEmployee(List<Long> ids) {
        if (ids == null)
            return null;

        List<Employee> emps = null;
        try {
            QueryBuilder<Employee, Long> qb = queryBuilder();
            qb.where().eq("dbId", getDbId()).and().in("id", ids);
            emps = qb.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return emps;
    }

    /**
     * Resolves each task assignment to its employee inside one ORMLite callBatchTasks call.
     * Results are gathered into emps by side effect, and the Callable's null return value is
     * ignored.
     */
    public List<Employee> getEmployees(final List<ScheduleTask_Employee> task_emps) {
        if (task_emps == null)
            return null;

        final List<Employee> emps = new ArrayList<Employee>();
        try {
            callBatchTasks(new Callable<Employee>() {

                @Override
                public Employee call() {
                    int size = task_emps.size();

                    // Assignments whose employee is not found are skipped, so the result can be
                    // shorter than task_emps. Order follows task_emps and duplicates are kept. If
                    // the batch fails midway, the employees collected so far are still returned.
                    for (int i = 0; i < size; i++) {
                        ScheduleTask_Employee task_emp = task_emps.get(i);
                        Employee employee = getEmployee(task_emp.getUserId());
                        if (employee != null) {
                            emps.add(employee);
                        }
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return emps;
    }

    /**
     * Exact match on displayName. When several employees share the name, only the first returned
     * row is used.
     */
    public Employee getEmployeeByName(String displayName) {
        Employee emp = null;
        try {
            QueryBuilder<Employee, Long> qb = queryBuilder();
            qb.where().eq("dbId", getDbId()).and().eq("displayName", displayName);
            emp = qb.queryForFirst();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return emp;
    }

    public List<Employee> getEmployeeByKeyword(String keyword) {
        if (keyword == null)
            return null;

        QueryBuilder<Employee, Long> qb = queryBuilder();
        try {
            // Wraps the keyword in % for a substring match. Any % or _ inside the keyword also act
            // as LIKE wildcards, and an empty keyword matches every non-null displayName of the
            // dbId.
            qb.where().eq("dbId", getDbId()).and().like("displayName", "%" + keyword + "%");
            return qb.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Deletes only the current dbId's rows and returns how many were removed, or 0 on error.
     */
    public int deleteAll() {
        int ret = 0;
        try {
            DeleteBuilder<Employee, Long> delete = deleteBuilder();
            delete.where().eq("dbId", getDbId());
            ret = delete.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return ret;
    }

    /**
     * Inserts emp when no row with its id exists in the current dbId. Otherwise it merges emp into
     * the stored row, overwriting most fields only when emp supplies a value, so a partial update
     * doesn't erase stored data.
     */
    public void saveOrUpdate(Employee emp) {
        if (emp == null) {
            return;
        }
        Employee dbEmp = getEmployee(emp.getId());
        if (dbEmp == null) {
            saveData(emp);
        } else {
            // The name comes from realName first, then displayName, then userName, and the chosen
            // value goes into both realName and displayName. For example, realName "" with
            // displayName "Ann" stores "Ann" in both. The userName branch writes even an empty
            // userName.
            if (!TextUtils.isEmpty(emp.getRealName())) {
                dbEmp.setRealName(emp.getRealName());
                dbEmp.setDisplayName(emp.getRealName());
            } else if (!TextUtils.isEmpty(emp.getDisplayName())) {
                dbEmp.setRealName(emp.getDisplayName());
                dbEmp.setDisplayName(emp.getDisplayName());
            } else {
                dbEmp.setRealName(emp.getUserName());
                dbEmp.setDisplayName(emp.getUserName());
            }
            String photoUrl = emp.getPhotoUrl();
            if (!TextUtils.isEmpty(photoUrl)) {
                dbEmp.setPhotoUrl(photoUrl);
            }
            Long newDeptId = emp.getDeptId();
            if (newDeptId != null) {
                dbEmp.setDeptId(newDeptId);
            }
            String phone = emp.getPhone();
            if (StringUtils.hasLength(phone)) {
                dbEmp.setPhone(phone);
            }
            String moblile = emp.getMobile();
            if (StringUtils.hasLength(moblile)) {
                dbEmp.setMobile(moblile);
            }
            updateData(dbEmp);
        }
    }

    public void updateUserAbled(Long userId, boolean enabled) {
        if (userId == null) {
            return;
        }

        Employee emp = getEmployee(userId);
        if (emp != null) {
           // enabled true stores deleted = "N" and false stores "Y". getAllData() filters on this
           // flag.
           emp.setDeleted(enabled ? "N" : "Y");
            updateData(emp);
        }
    }

    /**
     * Writes only the photoUrl column with an UPDATE scoped to dbId and id, without loading the
     * row. Returns the rows changed, which is 0 when nothing matched or on error.
     */
    public int updatePhotoUrl(Long id, String photoUrl) {
        int ret = 0;
        try {
            UpdateBuilder<Employee, Long> update = updateBuilder();
            update.where().eq("dbId", getDbId()).and().eq("id", id);
            update.updateColumnValue("photoUrl", photoUrl);
            ret = update.update();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return ret;
    }

    /**
     * Filters on the dbId passed in instead of getDbId(), so it can read a photo URL from another
     * dbId's rows.
     */
    public String getPhotoUrl(Long userId, Long dbId) {
        try {
            QueryBuilder<Employee, Long> qb = queryBuilder();
            qb.where().eq("dbId", dbId).and().eq("id", userId);
            Employee emp = qb.queryForFirst();
            if (emp != null) {
                return emp.getPhotoUrl();
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Sets only displayName and leaves realName unchanged, whereas saveOrUpdate keeps the two in
     * step.
     */
    public int updateUserName(Long id, String username) {
        int ret = 0;
        try {
            UpdateBuilder<Employee, Long> update = updateBuilder();
            update.where().eq("dbId", getDbId()).and().eq("id", id);
            update.updateColumnValue("displayName", username);
            ret = update.update();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return ret;
    }

}
