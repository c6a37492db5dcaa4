package com.ralrazo.entities;

import java.util.Calendar;
import java.util.Date;

/**
 * One cell of a month grid: its year, its 1-based month and its day of the month as text (strG),
 * with the flags the views draw. Two cells are equal when they stand for the same day.
 */
public class DPInfo {
    public int year;

    /**
     * 1 to 12.
     */
    public int month;

    /**
     * The day of the month, e.g. "7".
     */
    public String strG;

    public boolean isToday;

    public boolean isWeekend;

    /**
     * Whether the day lies outside the month the grid shows.
     */
    public boolean isOtherMonth;

    /**
     * Whether the day has schedules or tasks; the views draw a mark under it.
     */
    public boolean isTask;

    public DPInfo(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.strG = String.valueOf(day);
    }

    public DPInfo(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.strG = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getDay() {
        return Integer.parseInt(strG);
    }

    /**
     * The start (00:00:00.000, local time) of the day.
     */
    public Date getDate() {
        return new Date(getTimeInMillis());
    }

    public long getTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, getDay());
        return calendar.getTimeInMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DPInfo)) {
            return false;
        }
        DPInfo other = (DPInfo) o;
        return year == other.year && month == other.month && strG != null && strG.equals(other.strG);
    }

    @Override
    public int hashCode() {
        return (year * 13 + month) * 32 + (strG == null ? 0 : strG.hashCode());
    }

    @Override
    public String toString() {
        return year + "." + month + "." + strG;
    }
}
