/*
 * Keeps ScheduleWorkReportReadEmployee rows, each tying a taskId to a userId. Provides finders by
 * either column, a delete by task, an insert that skips existing pairs, and a raw SQL query that
 * resolves the employees linked to a task. All database work goes through ORMLite builders and
 * queryRaw inherited from DbBaseDaoImpl. Failures are logged and reported as null, false, an empty
 * list or no change.
 */
package com.elvania.crm.storage.dao.workreport;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.workreport.ScheduleWorkReportReadEmployee;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleWorkReportReadEmployeeDaoImpl extends DbBaseDaoImpl<ScheduleWorkReportReadEmployee, Long> {

	private final Logger logger = LoggerFactory
			.getLogger(ScheduleWorkReportReadEmployeeDaoImpl.class);

	public ScheduleWorkReportReadEmployeeDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, ScheduleWorkReportReadEmployee.class);
	}

	/**
	 * Null is returned only on an SQLException; no match gives an empty list.
	 */
	public List<ScheduleWorkReportReadEmployee> getDataByTaskId(Long taskId) {
		List<ScheduleWorkReportReadEmployee> list = null;
		try {
			QueryBuilder<ScheduleWorkReportReadEmployee, Long> builder = queryBuilder();
			builder.where().eq("taskId", taskId);
			list = builder.query();
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
		}
		return list;
	}

	public List<ScheduleWorkReportReadEmployee> getDataByUserId(Long userId) {
		List<ScheduleWorkReportReadEmployee> list = null;
		try {
			QueryBuilder<ScheduleWorkReportReadEmployee, Long> builder = queryBuilder();
			builder.where().eq("userId", userId);
			list = builder.query();
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
		}
		return list;
	}

	/**
	 * Returns false for a null taskId before any SQL runs; otherwise returns true whenever the
	 * delete completes, however many rows it removed.
	 */
	public boolean deleteDataByTaskId(Long taskId) {
		if (taskId == null) {
			return false;
		}
		try {
			DeleteBuilder<ScheduleWorkReportReadEmployee, Long> builder = deleteBuilder();
			builder.where().eq("taskId", taskId);
			builder.delete();
			return true;
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
		}
		return false;
	}

	/**
	 * Looks for a row with the same taskId and userId first and calls saveData only when none
	 * exists, so repeated calls for one pair never add a second row and never change the stored
	 * one.
	 */
	public void saveOrUpdate(final ScheduleWorkReportReadEmployee repEmployee) {
		if (repEmployee == null) {
			return;
		}
		try {
			ScheduleWorkReportReadEmployee reportEmployee = null;
			QueryBuilder<ScheduleWorkReportReadEmployee, Long> builder = queryBuilder();
			builder.where().eq("taskId", repEmployee.getTaskId()).and().eq("userId",
					repEmployee.getUserId());
			reportEmployee = builder.queryForFirst();
			if (reportEmployee == null) {
				saveData(repEmployee);
			}
		} catch (Exception e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
		}
	}

	/**
	 * Follows a subquery through task_employee to comm_employee and builds one Employee per row
	 * from its id and displayName, with a null third argument; on any exception the list built so
	 * far is returned.
	 */
	public ArrayList<Employee> getEmployeesByTaskId(Long taskId) {
		ArrayList<Employee> employees = new ArrayList<Employee>();
		try {
			GenericRawResults<String[]> rawResults = queryRaw(
					"select id, displayName from comm_employee where id in (select userId from task_employee where taskId = ?)",
					String.valueOf(taskId));
			if (rawResults != null) {
				List<String[]> results = rawResults.getResults();
				if (results != null && !results.isEmpty()) {
					for (String[] array : results) {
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
