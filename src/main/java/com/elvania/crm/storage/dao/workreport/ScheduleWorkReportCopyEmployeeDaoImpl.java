/*
 * Manages ScheduleWorkReportCopyEmployee link rows that pair a taskId with a userId, and runs a
 * raw SQL lookup of employee names for a task. Queries and deletes use ORMLite builders from
 * DbBaseDaoImpl. saveOrUpdate checks for an existing taskId and userId pair before inserting, so
 * callers can save the same pair repeatedly. Every method catches its database errors, logs the
 * stack trace, and returns null, false, an empty list or nothing.
 */
package com.elvania.crm.storage.dao.workreport;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.workreport.ScheduleWorkReportCopyEmployee;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleWorkReportCopyEmployeeDaoImpl extends DbBaseDaoImpl<ScheduleWorkReportCopyEmployee, Long>{
    private final Logger logger = LoggerFactory.getLogger(ScheduleWorkReportCopyEmployeeDaoImpl.class);

	public ScheduleWorkReportCopyEmployeeDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, ScheduleWorkReportCopyEmployee.class);
	}

    /**
     * Returns all link rows for the task; null signals a failed query rather than an empty result.
     */
    public List<ScheduleWorkReportCopyEmployee> getDataByTaskId(Long taskId) {
        List<ScheduleWorkReportCopyEmployee> list = null;
        try {
            QueryBuilder<ScheduleWorkReportCopyEmployee, Long> builder = queryBuilder();
            builder.where().eq("taskId", taskId);
            list = builder.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return list;
    }

    /**
     * Same contract as getDataByTaskId, filtered on userId instead.
     */
    public List<ScheduleWorkReportCopyEmployee> getDataByUserId(Long userId) {
        List<ScheduleWorkReportCopyEmployee> list = null;
        try {
            QueryBuilder<ScheduleWorkReportCopyEmployee, Long> builder = queryBuilder();
            builder.where().eq("userId", userId);
            list = builder.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return list;
    }
    
    /**
     * A null taskId returns false without touching the database; true is returned after any delete
     * that completes, even one that removed no rows.
     */
    public boolean deleteDataByTaskId(Long taskId) {
    	if(taskId == null){
    		return false;
    	}
    	try {
            DeleteBuilder<ScheduleWorkReportCopyEmployee, Long> builder = deleteBuilder();
            builder.where().eq("taskId", taskId);
            builder.delete();
            return true;
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    	return false;
    }
    
    /**
     * Inserts only when no row has the same taskId and userId, and an existing row is left as it
     * is, so saving (taskId 5, userId 7) twice stores one row. Any exception, including one from
     * saveData, is logged and swallowed.
     */
    public void saveOrUpdate(ScheduleWorkReportCopyEmployee task_Employee) {
    	if (task_Employee == null) {
    		return;
    	}
    	try {
    		ScheduleWorkReportCopyEmployee copyEmployee = null;
    		QueryBuilder<ScheduleWorkReportCopyEmployee, Long> builder = queryBuilder();
    		builder.where().eq("taskId", task_Employee.getTaskId()).and().eq("userId", task_Employee.getUserId());
    		copyEmployee = builder.queryForFirst();
    		if (copyEmployee == null) {
    			saveData(task_Employee);
    		}
    	} catch (Exception e) {
    		logger.error("SQLException:" + Utils.getStackTrace(e));
    	}
    }
    
    public ArrayList<Employee> getEmployeesByTaskId(Long taskId) {
    	ArrayList<Employee> employees = new ArrayList<Employee>();
    	try {
    		// Reads id and displayName from comm_employee for the users linked to the task in
    		// task_employee; the taskId is bound to the placeholder as text, so a null id is sent
    		// as the string null.
    		GenericRawResults<String[]> rawResults = queryRaw("select id, displayName from comm_employee where id in (select userId from task_employee where taskId = ?)", String.valueOf(taskId));
        	if (rawResults != null) {
        		List<String[]> results = rawResults.getResults();
        		if (results != null && !results.isEmpty()) {
        			for (String[] array : results) {
        				// Long.valueOf throws on a non-numeric id; the catch below logs it and
        				// still returns the employees added before that row.
        				Long employeeId = Long.valueOf(array[0]);
        				String displayName = array[1];
        				Employee employee = new Employee(employeeId, displayName, null);
        				employees.add(employee);
        			}
        		}
        	}
    	} catch (Exception e) {
    		logger.error(Utils.getStackTrace(e));
    	}
    	return employees;
    }
}
