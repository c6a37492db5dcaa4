/*
 * Maps one work_report_read_employee row pairing a report id, held in taskId, with a user id; it
 * has the same shape as the copy-employee row but its own table.
 */
package com.elvania.crm.data.model.workreport;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "work_report_read_employee", daoClass = com.elvania.crm.storage.dao.workreport.ScheduleWorkReportReadEmployeeDaoImpl.class)
public class ScheduleWorkReportReadEmployee {

    /**
     * Generated by ORMLite on insert and has no accessor.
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
}
