/*
 * Checks DateUtils' duration text and its count of calendar days between two dates.
 */
package com.elvania.crm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

/** Durations shown for calls and recordings, and the whole days between two dates. */
public class DateUtilsTest {

    @Test
    public void durationsShowOnlyTheUnitsTheyNeed() {
        assertEquals("5秒", DateUtils.getFormatTime(5));
        // Input here is in seconds: 125 is 2 minutes 5 seconds; a leading zero unit is dropped,
        // but once hours appear, zero minutes and seconds are still shown.
        assertEquals("2分5秒", DateUtils.getFormatTime(125));
        assertEquals("1时0分0秒", DateUtils.getFormatTime(3600));
        // The long overload takes milliseconds: 3725000 ms is 3725 s, that is 1 hour 2 minutes 5
        // seconds.
        assertEquals("1时2分5秒", DateUtils.getFormatTime(3725L * 1000));
        // The cast selects the String overload, and null gives an empty string.
        assertEquals("", DateUtils.getFormatTime((String) null));
    }

    @Test
    public void daysBetweenCountsCalendarDaysNotHours() {
        Calendar a = Calendar.getInstance();
        // The two times are twenty minutes apart across midnight yet count as one day; swapping
        // them gives -1, and a null first date also gives -1.
        a.set(2024, Calendar.MARCH, 1, 23, 50, 0);
        Calendar b = Calendar.getInstance();
        b.set(2024, Calendar.MARCH, 2, 0, 10, 0);
        assertEquals(1, DateUtils.daysBetween(a.getTime(), b.getTime()));
        assertEquals(-1, DateUtils.daysBetween(b.getTime(), a.getTime()));
        assertEquals(0, DateUtils.daysBetween(a.getTime(), a.getTime()));
        assertEquals(-1, DateUtils.daysBetween(null, new Date()));
    }
}
