/*
 * Handles ScheduleTask_Employee rows, which link a taskId and a userId: lookups by task or user,
 * deletion by task, insert-if-absent, and a raw query for the employees of a task. Each method
 * wraps its ORMLite call from DbBaseDaoImpl in a try block that logs the stack trace and returns a
 * fallback instead of throwing.
 */
package com.elvania.crm.storage.dao.workreport;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.task.ScheduleTask_Employee;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleWorkReport_EmployeeDaoImpl extends
		DbBaseDaoImpl<ScheduleTask_Employee, Long> {

	private final Logger logger = LoggerFactory.getLogger(ScheduleWorkReport_EmployeeDaoImpl.class);

	public ScheduleWorkReport_EmployeeDaoImpl(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, ScheduleTask_Employee.class);
	}

	/**
	 * Returns the task's link rows, or null if the query throws SQLException.
	 */
	public List<ScheduleTask_Employee> getDataByTaskId(Long taskId) {
		List<ScheduleTask_Employee> list = null;
		try {
			QueryBuilder<ScheduleTask_Employee, Long> builder = queryBuilder();
			builder.where().eq("taskId", taskId);
			list = builder.query();
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
		}
		return list;
	}

	public List<ScheduleTask_Employee> getDataByUserId(Long userId) {
		List<ScheduleTask_Employee> list = null;
		try {
			QueryBuilder<ScheduleTask_Employee, Long> builder = queryBuilder();
			builder.where().eq("userId", userId);
			list = builder.query();
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
		}
		return list;
	}

	/**
	 * A null id returns false; true means the delete statement ran, not that any rows were
	 * removed.
	 */
	public boolean deleteDataByTaskId(Long taskId) {
		if (taskId == null) {
			return false;
		}
		try {
			DeleteBuilder<ScheduleTask_Employee, Long> builder = deleteBuilder();
			builder.where().eq("taskId", taskId);
			builder.delete();
			return true;
		} catch (SQLException e) {
			logger.error("SQLException:" + Utils.getStackTrace(e));
		}
		return false;
	}

	/**
	 * The existence check on taskId and userId makes this an insert-only save: with a row for (3,
	 * 9) stored, another call for (3, 9) does nothing.
	 */
	public void saveOrUpdate(final ScheduleTask_Employee repEmployee) {
		if (repEmployee == null) {
			return;
		}
		try {
			ScheduleTask_Employee reportEmployee = null;
			QueryBuilder<ScheduleTask_Employee, Long> builder = queryBuilder();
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

	public ArrayList<Employee> getEmployeesByTaskId(Long taskId) {
		ArrayList<Employee> employees = new ArrayList<Employee>();
		try {
			// The subquery reads userId values from task_employee for the task, and the taskId is
			// passed as a String bind argument for the ? placeholder.
			GenericRawResults<String[]> rawResults = queryRaw(
					"select id, displayName from comm_employee where id in (select userId from task_employee where taskId = ?)",
					String.valueOf(taskId));
			if (rawResults != null) {
				List<String[]> results = rawResults.getResults();
				if (results != null && !results.isEmpty()) {
					for (String[] array : results) {
						// Column 0 holds the id text and column 1 the displayName; a value
						// Long.valueOf cannot parse ends the loop through the catch, and the
						// employees added before it are kept.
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
