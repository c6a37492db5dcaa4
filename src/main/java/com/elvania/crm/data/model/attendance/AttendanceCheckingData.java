/*
 * One sign-in record stored in the local attendance_checking table through CheckingInDaoImpl: user
 * id, date as text, time as a Long, site name and two coordinates. Only the time, site and
 * coordinates have getters here.
 */
package com.elvania.crm.data.model.attendance;

import com.elvania.crm.data.model.DbEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable(tableName = "attendance_checking", daoClass = com.elvania.crm.storage.dao.attendance.CheckingInDaoImpl.class)
public class AttendanceCheckingData extends DbEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Under ORMLite defaults each column takes its field's name, so renaming a field no longer
     * matches the column in existing databases.
     */
    @DatabaseField private Long userId;
    @DatabaseField private String signindate;
    @DatabaseField private Long signintime;
    @DatabaseField private String signinsite;
    @DatabaseField private double signinlongitude;
    @DatabaseField private double signindimensionality;

    public Long getSignintime() {
        return signintime;
    }

    public String getSigninsite() {
        return signinsite;
    }

    public double getSigninlongitude() {
        return signinlongitude;
    }

    public double getSignindimensionality() {
        return signindimensionality;
    }
}
