/*
 * Maps a work_report_save_read_employee row that keeps, for one user, the reader ids and
 * copy-recipient ids as strings; it extends DbEntity and declares no key of its own.
 */
package com.elvania.crm.data.model.workreport;

import com.elvania.crm.data.model.DbEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "work_report_save_read_employee", daoClass = com.elvania.crm.storage.dao.workreport.WorkReportSaveReadEmployeeDaoImpl.class)
public class WorkReportSaveReadEmployee extends DbEntity {

    @DatabaseField private Long userId;
    /**
     * Each of these is one string, unlike the read and copy employee tables, which store one row
     * per user.
     */
    @DatabaseField private String readPeopleId;
    @DatabaseField private String copyPeopleId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getReadPeopleId() {
        return readPeopleId;
    }

    public void setReadPeopleId(String readPeopleId) {
        this.readPeopleId = readPeopleId;
    }

    public String getCopyPeopleId() {
        return copyPeopleId;
    }

    public void setCopyPeopleId(String copyPeopleId) {
        this.copyPeopleId = copyPeopleId;
    }
}
