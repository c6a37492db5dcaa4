package com.ralrazo.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrazo.bizs.calendars.DPCManager;
import com.ralrazo.entities.DPInfo;

import java.util.Calendar;

/**
 * One week of the month grid: the row that holds the chosen day. A tap picks a day, a horizontal
 * fling moves a week on or back and picks the same weekday there. setDate, moveForwad and the
 * other calls behave as in MonthView, so both views land on the same day.
 */
public class WeekView extends MonthView {

    public WeekView(Context context) {
        super(context);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Back to the week of today, today chosen.
     */
    public void currentWeek() {
        currentMonth();
    }

    @Override
    protected boolean flingBackward() {
        moveWeek(-7);
        return true;
    }

    @Override
    protected boolean flingForward() {
        moveWeek(7);
        return true;
    }

    private void moveWeek(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(chooseDay.getDate());
        calendar.add(Calendar.DAY_OF_MONTH, days);
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        chosenDays.clear();
        pick(chooseDay);
    }

    @Override
    protected DPInfo[][] rows() {
        DPInfo[][] grid = DPCManager.getInstance().obtainDPInfo(centerYear, centerMonth);
        for (DPInfo[] row : grid) {
            for (DPInfo info : row) {
                if (info.equals(chooseDay)) {
                    return new DPInfo[][] { row };
                }
            }
        }
        return new DPInfo[][] { grid[0] };
    }
}
