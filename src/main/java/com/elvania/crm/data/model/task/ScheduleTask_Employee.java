/*
 * Maps one row of the task_employee table, pairing a task id with a user id so that one task can
 * have several employees.
 */
package com.elvania.crm.data.model.task;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "task_employee", daoClass = com.elvania.crm.storage.dao.workreport.ScheduleWorkReport_EmployeeDaoImpl.class)
public class ScheduleTask_Employee {

    /**
     * Filled by ORMLite on insert; the taskId and userId pair is not declared unique here, so the
     * same pair can be stored twice.
     */
    @DatabaseField(generatedId = true) private Long locId;
    @DatabaseField private Long taskId;
    @DatabaseField private Long userId;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * ORMLite builds rows through a no-argument constructor, so this one must stay.
     */
    public ScheduleTask_Employee() {
    }

    public ScheduleTask_Employee(Long taskId, Long userId) {
        this.taskId = taskId;
        this.userId = userId;
    }
}
