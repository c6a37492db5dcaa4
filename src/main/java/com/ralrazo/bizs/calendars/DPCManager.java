package com.ralrazo.bizs.calendars;

import com.ralrazo.entities.DPInfo;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Builds and caches the month grids the calendar views draw: 6 rows of 7 days, Sunday first, the
 * first row holding the month's 1st. Months are 1-based. The grids are shared, so flags set on a
 * cached grid (DPInfo.isTask) show in every view of that month.
 */
public class DPCManager {
    /**
     * year -> month (1-based) -> grid.
     */
    public static final HashMap<Integer, HashMap<Integer, DPInfo[][]>> DATE_CACHE = new HashMap<Integer, HashMap<Integer, DPInfo[][]>>();

    private static DPCManager sManager;

    private DPCManager() {
    }

    public static synchronized DPCManager getInstance() {
        if (sManager == null) {
            sManager = new DPCManager();
        }
        return sManager;
    }

    /**
     * The grid of a month, built once and then taken from DATE_CACHE. A month outside 1..12 is
     * carried into the year before or after (year 2017, month 0 is December 2016).
     */
    public DPInfo[][] obtainDPInfo(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        synchronized (DATE_CACHE) {
            HashMap<Integer, DPInfo[][]> months = DATE_CACHE.get(year);
            if (months == null) {
                months = new HashMap<Integer, DPInfo[][]>();
                DATE_CACHE.put(year, months);
            }
            DPInfo[][] infos = months.get(month);
            if (infos == null) {
                infos = buildGrid(calendar, month);
                months.put(month, infos);
            }
            return infos;
        }
    }

    private DPInfo[][] buildGrid(Calendar firstOfMonth, int month) {
        Calendar today = Calendar.getInstance();
        Calendar day = (Calendar) firstOfMonth.clone();
        day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
        DPInfo[][] infos = new DPInfo[6][7];
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                DPInfo info = new DPInfo(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
                info.isOtherMonth = info.month != month;
                info.isWeekend = col == 0 || col == 6;
                info.isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                        && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
                infos[row][col] = info;
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return infos;
    }
}
