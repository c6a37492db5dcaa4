/*
 * Wraps a list of AttendanceCheckingData records, read-only here.
 */
package com.elvania.crm.data.model.attendance;

import java.io.Serializable;
import java.util.List;

public class AttendanceDayData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AttendanceCheckingData> dailyData;

    public List<AttendanceCheckingData> getDailyData() {
        return dailyData;
    }
}
