package com.elvania.crm.activity.calendar;

import java.util.Calendar;

/**
 * Date helpers of the calendar screens.
 */
public class DateUtil {

    /**
     * Midnight of today, local time, in milliseconds: the same value all day long.
     */
    public static long getCurrenteDayStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
