/*
 * Marks which cells of a 6-by-7 calendar grid fall inside a date range that repeats weekly,
 * monthly or yearly, and records where today sits in that range. Each public getXUntilEnd method
 * reads the range start and end, the selected date and today, then walks every grid cell's
 * timestamp and collects the matching ones in a list. When a schedule list is given, it then calls
 * a private add helper. That helper sets the passed schedule's time type (0 on a window's first
 * day, 1 on its last, 2 between) and appends the schedule or clones of it. All date work goes
 * through small Calendar helpers in the default time zone and locale. getYMOneDay takes 0-based
 * months and getMaxDayByYearMonth takes 1-based months.
 */
package com.elvania.crm.activity.calendar;

import com.ralrazo.entities.DPInfo;
import com.elvania.crm.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日历model 逻辑
 */
public class CalendarModel {

    private final Logger logger = LoggerFactory.getLogger(CalendarModel.class);

    private static final boolean debug = false;

    /**
     * 日历周区域封口处理
     */
    public List<Long> getWeekUntilEnd(int year, int month, Date date, Long rangeStart, Long rangeEnd,
            Long selected, DPInfo[][] infos, List<Schedlues> list, Schedlues schedlues) {

        // Collects cells that fall on the weekday span from rangeStart's weekday to rangeEnd's
        // weekday, repeated every week from rangeStart onward and cut off relative to selected.
        // infos must hold at least 6 rows of 7 non-null cells. Weekdays are Calendar.DAY_OF_WEEK
        // values, 1 for Sunday through 7 for Saturday. Cells are added as their raw timestamps.
        List<Long> dlist = new ArrayList<Long>();

        getMonthOfYear(rangeStart);

        // 星期
        int dayOfWeekStart = getDayOfWeek(rangeStart);
        int dayOfWeekEnd = getDayOfWeek(rangeEnd);
        int dayOfWeekSelect = getDayOfWeek(selected);

        // Week numbers come from Calendar.WEEK_OF_YEAR, whose first weekday follows the default
        // locale. Whether a range like Saturday to Monday counts as one week row or two therefore
        // depends on that locale.
        int weekOfYearStart = getWeekOfYear(rangeStart);
        // 出现跨周现象，日历展示为两行或三行的情况
        int diffWeekWithEnd = getWeekOfYear(rangeEnd) - weekOfYearStart;
        int weekOfYearSelect = getWeekOfYear(selected);

        int yearSelect = getYear(selected);

        // Start, end and today are cut to local midnight, so the comparisons below compare days
        // rather than times of day.
        long formatStartTime = formatDateOnlyYMD(rangeStart);
        long formatEndTime = formatDateOnlyYMD(rangeEnd);
        long formatCurrentTime = formatDateOnlyYMD(date.getTime());

        // Before the range's first day nothing is marked and no schedule is placed, because the
        // caller gets the empty list straight back.
        if (formatCurrentTime < formatStartTime) {
            return dlist;
        }

        // Range start and end share a week, so each week contributes the weekdays from
        // dayOfWeekStart to dayOfWeekEnd, for example Monday (2) to Wednesday (4).
        if (diffWeekWithEnd == 0) {
            // Walks all 42 cells; only cells on or after the range's first day can be added.
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 7; j++) {
                    Long temp = infos[i][j].getTimeInMillis();
                    // 日历展示为一行的情况
                    int dayOfWeek = getDayOfWeek(temp);
                    int weekOfYear = getWeekOfYear(temp);
                    int tempYear = getYear(temp);

                    if (formatDateOnlyYMD(temp) >= formatDateOnlyYMD(rangeStart)) {
                        // Years before the selected date's year take every week's span in full.
                        if (tempYear < yearSelect) {
                            if (dayOfWeek >= dayOfWeekStart && dayOfWeek <= dayOfWeekEnd) {
                                dlist.add(temp);
                            }
                        } else if (tempYear == yearSelect) {
                            // 同一年内不跨周
                            if (weekOfYear == weekOfYearSelect) {
                                // In the selected date's own week, the span is taken only when
                                // selected lies after the start weekday and on or after the end
                                // weekday. With a Monday (2) to Wednesday (4) range, a Thursday
                                // (5) selection marks Monday to Wednesday of that week. A Tuesday
                                // (3) selection fails 3 >= 4 and marks nothing there.
                                if (dayOfWeekSelect > dayOfWeekStart
                                        && dayOfWeekSelect >= dayOfWeekEnd) {
                                    if (dayOfWeek >= dayOfWeekStart && dayOfWeek <= dayOfWeekEnd) {
                                        dlist.add(temp);
                                    }
                                }
                            } else {
                                // Earlier weeks of the selected year take their span. Weeks after
                                // the selected one add nothing, and neither do years after the
                                // selected year, since neither year test matches them.
                                if (weekOfYear < weekOfYearSelect) {
                                    if (dayOfWeek >= dayOfWeekStart && dayOfWeek <= dayOfWeekEnd) {
                                        dlist.add(temp);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Only when a schedule list is supplied does the method go on to place today within
            // the range.
            if (list != null) {
                addWeekEntity(rangeStart, rangeEnd, list, dlist, date, schedlues);
            }
        } else {

            long startDate = infos[0][0].getTimeInMillis();

            // 第一周
            getWeekOfYear(startDate);
            getDayOfWeek(startDate);
            // backDate becomes the last day to mark: the end of the occurrence that contains
            // selected, or of the last occurrence that ended before it.
            long backDate = 0;
            // diffDay is the range length in whole days, worked from the day counts of the two
            // local midnights; a Friday to the following Monday gives 3.
            int diffDay = getTotalDay(formatEndTime) - getTotalDay(formatStartTime);
            // Start and end on the same weekday means the range spans whole weeks, such as Monday
            // to a later Monday, so every occurrence ends on that weekday.
            if (dayOfWeekStart == dayOfWeekEnd) {
                // On or before the start weekday, backDate moves forward to that weekday: with
                // start Monday (2) and selected Sunday (1) it is selected plus one day. After it,
                // backDate steps back to this week's start weekday and adds diffDay, reaching the
                // end of the occurrence that began this week.
                if (dayOfWeekSelect <= dayOfWeekStart) {
                    backDate =
                            (selected + (dayOfWeekStart - dayOfWeekSelect) * 24 * 60 * 60 * 1000);
                } else {
                    // 需要补的天数
                    backDate =
                            (selected - (dayOfWeekSelect - dayOfWeekStart) * 24 * 60 * 60 * 1000)
                                    + diffDay * 24 * 60 * 60 * 1000;
                }
            } else {
                // Here the weekday span wraps past Saturday, for example Friday (6) to Monday (2)
                // with diffDay 3. A selection on Sunday (1) or Monday moves forward to that
                // Monday.
                if (dayOfWeekSelect <= dayOfWeekEnd) {
                    backDate = (selected + (dayOfWeekEnd - dayOfWeekSelect) * 24 * 60 * 60 * 1000);
                } else {
                    // Between the end and start weekdays (Tuesday to Friday in the example), the
                    // latest occurrence has already ended, so backDate steps back to the end
                    // weekday; a Wednesday (4) goes back two days to Monday.
                    if (dayOfWeekSelect > dayOfWeekEnd && dayOfWeekSelect <= dayOfWeekStart) {
                        backDate =
                                (selected - (dayOfWeekSelect - dayOfWeekEnd) * 24 * 60 * 60 * 1000);
                    } else {
                        // A Saturday (7) selection is inside a new occurrence. backDate goes back
                        // one day to Friday, then forward diffDay 3 days to the following Monday.
                        if (dayOfWeekSelect > dayOfWeekStart) {
                            backDate =
                                    (selected - (dayOfWeekSelect - dayOfWeekStart) * 24 * 60 * 60
                                            * 1000) + diffDay * 24 * 60 * 60 * 1000;
                        }
                    }
                }
            }
            // Cut to midnight so that the inclusive test below covers the whole last day.
            backDate = formatDateOnlyYMD(backDate);
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 7; j++) {
                    Long temp = infos[i][j].getTimeInMillis();
                    int dayOfWeek = getDayOfWeek(temp);
                    getWeekOfYear(temp);
                    getYear(temp);
                    long tempFormat = formatDateOnlyYMD(temp);
                    // Cells are kept from the range's first day through backDate, so later
                    // occurrences stay unmarked.
                    if (tempFormat >= formatDateOnlyYMD(rangeStart) && tempFormat <= backDate) {
                        // The OR accepts a wrapped span: with start 6 and end 2 it takes Friday,
                        // Saturday, Sunday and Monday and rejects 3 to 5. When start equals end
                        // every weekday passes, so all days from the range start to backDate are
                        // marked.
                        if (dayOfWeek >= dayOfWeekStart || dayOfWeek <= dayOfWeekEnd) {
                            dlist.add(temp);
                        }
                    }
                }
            }

            // Schedule placement uses the same helper as the single-row case.
            if (list != null) {
                addWeekEntity(rangeStart, rangeEnd, list, dlist, date, schedlues);
            }
        }
        return dlist;
    }

    /**
     * 日历月区域封口处理
     */
    public List<Long> getMonthUntilEnd(int year, int month, Date date, Long rangeStart,
            Long rangeEnd, Long selected, DPInfo[][] infos, List<Schedlues> list,
            Schedlues schedlues) {

        // Collects cells that lie between rangeStart's day of month and rangeEnd's day of month,
        // repeated monthly and cut off relative to selected and today. month is handed to
        // getYMOneDay, which reads it as 0-based. Windows reaching below 0 or above 11 roll into
        // the neighbouring year because Calendar is lenient by default. infos must hold at least 6
        // rows of 7 cells.
        List<Long> dlist = new ArrayList<Long>();

        // 天
        int dayOfMonthStart = getDayOfMonth(rangeStart);
        int dayOfMonthEnd = getDayOfMonth(rangeEnd);
        getDayOfMonth(selected);
        // 月
        int monthOfYearStart = getMonthOfYear(rangeStart);
        int monthOfYearEnd = getMonthOfYear(rangeEnd);
        getMonthOfYear(selected);
        // 时间
        formatDateOnlyYMD(rangeStart);
        formatDateOnlyYMD(rangeEnd);
        // Today and the selected date are also reduced to the first of their month, so the
        // three-way split further down compares whole months.
        long formatSelectTime = formatDateOnlyYMD(selected);
        long formatYMCurrentTime = formatDateOnlyYM(date.getTime());
        long formatYMSelectTime = formatDateOnlyYM(selected);

        // If today's month is before the range's first month, nothing is marked and no schedule is
        // placed.
        if (formatYMCurrentTime < formatDateOnlyYM(rangeStart)) {
            return dlist;
        }

        getYMOneDay(year, month, dayOfMonthStart);

        // Start and end fall in the same month of the year (years are not compared), for example
        // the 10th to the 20th, so each month holds one window of its own.
        if (monthOfYearEnd - monthOfYearStart == 0) {

            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 7; j++) {
                    Long temp = infos[i][j].getTimeInMillis();

                    int monthOfYear = getMonthOfYear(temp);

                    long formatCurrentTime = formatDateOnlyYMD(temp);

                    long formatMTime = formatDateOnlyYM(temp);
                    int currentYear = getYear(temp);

                    // getMonthOfYear is 0-based and getMaxDayByYearMonth is 1-based, hence the +
                    // 1: a cell in February 2023 gives (2023, 2) and 28 days.
                    int maxDay = getMaxDayByYearMonth(currentYear, monthOfYear + 1);

                    // Only cells on or after the range's first day are tested, so months before
                    // the range never get a window.
                    if (formatCurrentTime >= formatDateOnlyYMD(rangeStart)) {

                        long startDate = getYMOneDay(currentYear, monthOfYear, dayOfMonthStart);
                        long endDate = 0;
                        // The end day is clamped to the month's length. An end on the 31st thus
                        // lands on 30 April instead of rolling on to 1 May, as the lenient
                        // Calendar would.
                        if (maxDay < dayOfMonthEnd) {
                            endDate = getYMOneDay(currentYear, monthOfYear, maxDay);
                        } else {
                            endDate = getYMOneDay(currentYear, monthOfYear, dayOfMonthEnd);
                        }

                        // Months before the selected month take their window whole.
                        if (formatMTime < formatYMSelectTime) {
                            // 选中月之前的月份
                            if (formatCurrentTime >= startDate && formatCurrentTime <= endDate) {
                                dlist.add(temp);
                            }
                        } else if (formatMTime == formatYMSelectTime) {
                            // 选取月份
                            if (formatSelectTime > startDate) {
                                if (formatCurrentTime >= startDate && formatCurrentTime <= endDate) {
                                    dlist.add(temp);
                                }
                            }
                        } else {
                            // Cells in later months are tested against the window of the month
                            // before the cell's month. Its clamp length comes from
                            // getMaxDayByYearMonth(currentYear, monthOfYear): reading the 0-based
                            // cell month as a 1-based number gives that previous month's length.
                            long tmpStartTime =
                                    getYMOneDay(currentYear, monthOfYear - 1, dayOfMonthStart);
                            long tmpEndTime =
                                    getYMOneDay(currentYear, monthOfYear - 1, dayOfMonthEnd);

                            int maxDayByYearMonth = getMaxDayByYearMonth(currentYear, monthOfYear);
                            if (maxDayByYearMonth < dayOfMonthEnd) {
                                tmpEndTime = getYMOneDay(currentYear, monthOfYear - 1, maxDayByYearMonth);
                            } else {
                                tmpEndTime = getYMOneDay(currentYear, monthOfYear - 1, dayOfMonthEnd);
                            }

                            // That earlier window counts only if it starts on or after the range's
                            // first day, and the strict > leaves its first day out.
                            if (tmpStartTime >= formatDateOnlyYMD(rangeStart)) {
                                if (formatCurrentTime > formatDateOnlyYMD(tmpStartTime)
                                        && formatCurrentTime <= formatDateOnlyYMD(tmpEndTime)) {
                                    dlist.add(temp);
                                }
                            }
                        }
                    }
                }
            }

            // Schedules are placed using today's own month window.
            if (list != null) {
                addSameMonthEntity(rangeStart, rangeEnd, list, dlist, date, schedlues);
            }
        } else {

            // The range crosses a month boundary, for example the 25th to the 5th. With today's
            // month before the selected month, four windows are built around month. Each runs from
            // the start day in one month to the end day in the next.
            if (formatYMCurrentTime < formatYMSelectTime) {

                int yearS = getYear(date.getTime());
                int monthOfYearS = getMonthOfYear(date.getTime());

                // i 日历月的上月
                int monthOfYearS1 = month - 1;
                // maxDay and laterMonthMaxDay clamp the start and end days. getMaxDayByYearMonth
                // takes 1-based months, so month - 1 there names the same month as month - 2
                // passed to getYMOneDay.
                int maxDay = getMaxDayByYearMonth(year, monthOfYearS1);

                int laterMonthMaxDay = getMaxDayByYearMonth(year, month);

                long firstStartDate = getYMOneDay(year, month - 2, dayOfMonthStart);

                // A start day beyond the month's length is pulled back to its last day, so a start
                // on the 31st begins on 30 April rather than rolling on to 1 May.
                if (maxDay < dayOfMonthStart) {
                    firstStartDate = getYMOneDay(year, month - 2, maxDay);
                }
                long firstEndDate = getYMOneDay(year, monthOfYearS1, dayOfMonthEnd);

                if (laterMonthMaxDay < dayOfMonthEnd) {
                    firstEndDate = getYMOneDay(year, monthOfYearS1, laterMonthMaxDay);
                }

                monthOfYearS1 = month;
                maxDay = getMaxDayByYearMonth(year, monthOfYearS1);

                laterMonthMaxDay = getMaxDayByYearMonth(year, month + 1);

                // Worked example for year 2024, month 5, start 25, end 5. secondStartDate is
                // getYMOneDay(2024, 4, 25), which is 25 May, and secondEndDate is
                // getYMOneDay(2024, 5, 5), which is 5 June. The clamps read May's 31 days and
                // June's 30 and change nothing.
                long secondStartDate = getYMOneDay(year, month - 1, dayOfMonthStart);

                if (maxDay < dayOfMonthStart) {
                    secondStartDate = getYMOneDay(year, month - 1, maxDay);
                }

                long secondEndDate = getYMOneDay(year, month, dayOfMonthEnd);

                if (laterMonthMaxDay < dayOfMonthEnd) {
                    secondEndDate = getYMOneDay(year, month, laterMonthMaxDay);
                }

                monthOfYearS1 = month + 1;
                maxDay = getMaxDayByYearMonth(year, monthOfYearS1);

                laterMonthMaxDay = getMaxDayByYearMonth(year, month + 2);

                long thirdStartDate = getYMOneDay(year, month, dayOfMonthStart);

                if (maxDay < dayOfMonthStart) {
                    thirdStartDate = getYMOneDay(year, month, maxDay);
                }

                long thirdEndDate = getYMOneDay(year, month + 1, dayOfMonthEnd);
                if (laterMonthMaxDay < dayOfMonthEnd) {
                    thirdEndDate = getYMOneDay(year, month + 1, laterMonthMaxDay);
                }

                monthOfYearS1 = month + 2;
                maxDay = getMaxDayByYearMonth(year, monthOfYearS1);
                laterMonthMaxDay = getMaxDayByYearMonth(year, month + 3);

                long forthStartDate = getYMOneDay(year, month + 1, dayOfMonthStart);

                if (maxDay < dayOfMonthStart) {
                    forthStartDate = getYMOneDay(year, month + 1, maxDay);
                }

                long forthEndDate = getYMOneDay(year, month + 2, dayOfMonthEnd);
                if (laterMonthMaxDay < dayOfMonthEnd) {
                    forthEndDate = getYMOneDay(year, month + 2, laterMonthMaxDay);
                }

                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 7; j++) {
                        Long temp = infos[i][j].getTimeInMillis();
                        int dayOfMonth = getDayOfMonth(temp);
                        int monthOfYear = getMonthOfYear(temp);

                        long formatCurrentTime = formatDateOnlyYMD(temp);
                        int currentYear = getYear(temp);

                        // Each window is tested on its own, so a cell is added once for each
                        // window that holds it. The schedule helpers drop such repeats through a
                        // HashSet, but the returned list keeps them.
                        if (formatDateOnlyYMD(temp) >= formatDateOnlyYMD(rangeStart)) {

                            if (formatCurrentTime >= secondStartDate
                                    && formatCurrentTime <= secondEndDate) {
                                dlist.add(temp);
                            }

                            if (formatCurrentTime >= thirdStartDate
                                    && formatCurrentTime <= thirdEndDate) {
                                dlist.add(temp);
                            }

                            if (formatCurrentTime >= forthStartDate
                                    && formatCurrentTime <= forthEndDate) {
                                dlist.add(temp);
                            }

                            if (formatCurrentTime >= firstStartDate
                                    && formatCurrentTime <= firstEndDate) {
                                dlist.add(temp);
                            }
                        }
                    }
                }

                // addDiffMonthEntity1 rebuilds these same four windows, with the same clamps, to
                // place today.
                if (list != null) {
                    addDiffMonthEntity1(year, month, rangeStart, rangeEnd, selected, list, dlist,
                            date, schedlues);
                }

            } else if (formatYMCurrentTime == formatYMSelectTime) {
                // 处理选中月范围
                // 当前日历月结束时间
                getYMOneDay(year, month, dayOfMonthEnd);

                // i 日历月的上月
                int monthOfYearS1 = month - 1;
                // Today is in the selected month. Three windows are built: the one ending in month
                // - 1, the one from month - 1 to month, and the one from month to month + 1. Every
                // clamp reads the 1-based number one above the 0-based month it guards.
                int maxDay = getMaxDayByYearMonth(year, monthOfYearS1);

                int laterMonthMaxDay = getMaxDayByYearMonth(year, month);

                long firstStartDate = 0;
                long firstEndDate = 0;

                if (maxDay < dayOfMonthStart) {
                    firstStartDate = getYMOneDay(year, month - 2, maxDay);
                } else {
                    firstStartDate = getYMOneDay(year, month - 2, dayOfMonthStart);
                }
                if (laterMonthMaxDay < dayOfMonthEnd) {
                    firstEndDate = getYMOneDay(year, monthOfYearS1, laterMonthMaxDay);
                } else {
                    firstEndDate = getYMOneDay(year, monthOfYearS1, dayOfMonthEnd);
                }

                // 选中月
                getYMOneDay(year, month, dayOfMonthEnd);
                int maxDay2 = getMaxDayByYearMonth(year, month);
                monthOfYearS1 = month + 1;
                maxDay = getMaxDayByYearMonth(year, monthOfYearS1);

                long secondStartDate = 0;
                long secondEndDate = 0;

                if (maxDay2 < dayOfMonthStart) {
                    secondStartDate = getYMOneDay(year, month - 1, maxDay2);
                } else {
                    secondStartDate = getYMOneDay(year, month - 1, dayOfMonthStart);
                }
                if (maxDay < dayOfMonthEnd) {
                    secondEndDate = getYMOneDay(year, month, maxDay);
                } else {
                    secondEndDate = getYMOneDay(year, month, dayOfMonthEnd);
                }

                // 选中月的下一月
                getYMOneDay(year, monthOfYearS1, dayOfMonthEnd);
                int maxDay3 = getMaxDayByYearMonth(year, monthOfYearS1);
                int laterMonthMaxDay2 = getMaxDayByYearMonth(year, month + 2);
                long thirdStartDate = 0;
                long thirdEndDate = 0;
                if (maxDay3 < dayOfMonthStart) {
                    thirdStartDate = getYMOneDay(year, month, maxDay3);
                } else {
                    thirdStartDate = getYMOneDay(year, month, dayOfMonthStart);
                }

                if (laterMonthMaxDay2 < dayOfMonthEnd) {
                    thirdEndDate = getYMOneDay(year, monthOfYearS1, laterMonthMaxDay2);
                } else {
                    thirdEndDate = getYMOneDay(year, monthOfYearS1, dayOfMonthEnd);
                }

                // A selection before the second window's first moment ends the method with nothing
                // marked and no schedule placed. selected is compared raw against midnight values
                // throughout this branch.
                if (selected < secondStartDate) {
                    return dlist;
                }

                // Selected lies between the end of the second window and the start of the third,
                // so second-window cells are marked up to the selected day. A selection exactly at
                // secondEndDate's midnight lands in this case rather than the next. Here cells are
                // added as their midnight values.
                if (secondEndDate <= selected && selected < thirdStartDate) {
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 7; j++) {
                            Long temp = infos[i][j].getTimeInMillis();
                            long formatCurrentTime = formatDateOnlyYMD(temp);
                            if (formatDateOnlyYMD(temp) <= formatDateOnlyYMD(selected)
                                    && formatCurrentTime >= secondStartDate
                                    && formatCurrentTime <= secondEndDate) {
                                dlist.add(formatCurrentTime);
                            }
                        }
                    }
                } else if (selected >= secondStartDate && selected <= secondEndDate) {
                    // selected date in second monthrange
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 7; j++) {
                            Long temp = infos[i][j].getTimeInMillis();
                            int dayOfMonth = getDayOfMonth(temp);
                            long formatCurrentTime = formatDateOnlyYMD(temp);
                            int monthOfYear = getMonthOfYear(temp);
                            if (formatCurrentTime >= formatDateOnlyYMD(secondStartDate)
                                    && formatCurrentTime <= formatDateOnlyYMD(secondEndDate)) {
                                dlist.add(formatCurrentTime);
                            }
                        }
                    }
                }

                // A selection after the third window's first midnight marks both the third and the
                // second windows. A selection exactly at that midnight marks the first and second
                // windows instead.
                if (selected > thirdStartDate) {
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 7; j++) {
                            // In these loops, the cell's midnight is both the value tested and the
                            // value added.
                            long temp = formatDateOnlyYMD(infos[i][j].getTimeInMillis());
                            if (temp >= thirdStartDate && temp <= thirdEndDate) {
                                dlist.add(temp);
                            }
                            if (temp >= secondStartDate && temp <= secondEndDate) {
                                dlist.add(temp);
                            }
                        }
                    }
                } else if (selected == thirdStartDate) {
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 7; j++) {
                            long temp = formatDateOnlyYMD(infos[i][j].getTimeInMillis());
                            if (temp >= firstStartDate && temp <= firstEndDate) {
                                dlist.add(temp);
                            }
                            if (temp >= secondStartDate && temp <= secondEndDate) {
                                dlist.add(temp);
                            }
                        }
                    }
                }

                // addDiffMonthEntity builds its windows one step later than those here: month - 1
                // to month, month to month + 1, and month + 1 to month + 2.
                if (list != null) {
                    addDiffMonthEntity(year, month, rangeStart, rangeEnd, selected, list, dlist,
                            date, schedlues);
                }
            } else {
                // 处理月区域越界

                // i 日历月的上月
                int monthOfYearS1 = month - 1;
                getYMOneDay(year, monthOfYearS1, dayOfMonthStart);
                getYMOneDay(year, month, dayOfMonthEnd);

                // Today is after the selected month, so there is a single window from the start
                // day in month - 1 to the end day in month. The clamps read (year, month) and
                // (year, month + 1), which as 1-based numbers are the months where that window
                // starts and ends.
                int maxDay = getMaxDayByYearMonth(year, month);

                int laterMonthMaxDay = getMaxDayByYearMonth(year, month + 1);

                long firstStartDate = 0;
                long firstEndDate = 0;

                if (maxDay < dayOfMonthStart) {
                    firstStartDate = getYMOneDay(year, monthOfYearS1, maxDay);
                } else {
                    firstStartDate = getYMOneDay(year, monthOfYearS1, dayOfMonthStart);
                }

                if (laterMonthMaxDay < dayOfMonthEnd) {
                    firstEndDate = getYMOneDay(year, month, laterMonthMaxDay);
                } else {
                    firstEndDate = getYMOneDay(year, month, dayOfMonthEnd);
                }

                int monthOfYear = getMonthOfYear(firstStartDate);
                int maxDayOfStartMonth = getMaxDayByYearMonth(getMonthOfYear(firstStartDate),
                        monthOfYear);

                List<Long> tmpDlistList = new ArrayList<Long>();

                // The window's cells are marked only when selected lies after its first midnight.
                if (selected > firstStartDate) {

                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 7; j++) {
                            Long temp = infos[i][j].getTimeInMillis();
                            long formatCurrentTime = formatDateOnlyYMD(temp);
                            if (formatCurrentTime >= firstStartDate
                                    && formatCurrentTime <= firstEndDate) {
                                dlist.add(temp);
                            }
                        }
                    }
                }

                // addDiffMonthEntity's first window begins on the same day as this one.
                if (list != null) {
                    addDiffMonthEntity(year, month, rangeStart, rangeEnd, selected, list, dlist,
                            date, schedlues);
                }
            }
        }

        return dlist;
    }

    /**
     * 日历年区域封口处理
     */
    public List<Long> getYearUntilEnd(Date date, Long rangeStart, Long rangeEnd, Long selected,
            DPInfo[][] infos, List<Schedlues> list, Schedlues schedlues) {

        // Collects cells between rangeStart's month and day and rangeEnd's month and day, repeated
        // yearly and cut off relative to selected. A day of month past a month's length is
        // clamped. A 29 February start in 2025, for example, uses getMaxDayByYearMonth(2025, 1 +
        // 1), which is 28, and so begins on 28 February.
        List<Long> dlist = new ArrayList<Long>();

        String today = DateUtils.getDateString(date, "yyyy-MM-dd");

        // 年
        int yearToday = getYear(date.getTime());
        int monthToday = getMonthOfYear(date.getTime());
        int yearStart = getYear(rangeStart);
        int yearEnd = getYear(rangeEnd);
        int yearSelect = getYear(selected);
        // 月
        int monthOfYearStart = getMonthOfYear(rangeStart);
        int monthOfYearEnd = getMonthOfYear(rangeEnd);
        int monthOfYearSlect = getMonthOfYear(selected);
        // 天
        int dayOfMonthStart = getDayOfMonth(rangeStart);
        int dayOfMonthEnd = getDayOfMonth(rangeEnd);
        int dayOfMonthSelect = getDayOfMonth(selected);
        // 月日
        long formatMDStart = formatDateOnlyMD(rangeStart);
        long formatMDEnd = formatDateOnlyMD(rangeEnd);
        long formatMDSelect = formatDateOnlyMD(selected);
        // 年月日
        long formatStartTime = formatDateOnlyYMD(rangeStart);
        long formatEndTime = formatDateOnlyYMD(rangeEnd);
        long formatSelectTime = formatDateOnlyYMD(selected);
        // 年月
        long formatYMSelectTime = formatDateOnlyYM(selected);

        // Nothing is marked before the range's first month, judged by year and then by month
        // within that year. Days earlier in that first month are filtered per cell below.
        if (yearToday < yearStart) {
            return dlist;
        } else if (yearToday == yearStart && monthToday < monthOfYearStart) {
            return dlist;
        }

        // Start and end are in the same year, for example 10 March to 20 June, so each year holds
        // one window from its start month-day to its end month-day.
        if (yearEnd - yearStart == 0) {

            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 7; j++) {
                    Long temp = infos[i][j].getTimeInMillis();
                    long formatMD = formatDateOnlyMD(temp);
                    long formatCurrentTime = formatDateOnlyYMD(temp);
                    int currentTimeYear = getYear(temp);
                    int currentTimeMonth = getMonthOfYear(temp);
                    long startDate = formatCurrentTime;
                    long endDate = formatCurrentTime;
                    long formatContent = formatDateOnlyYM(temp);

                    // The + 1 turns the 0-based months from getMonthOfYear into
                    // getMaxDayByYearMonth's 1-based months.
                    int maxDay = getMaxDayByYearMonth(currentTimeYear,
                            monthOfYearStart + 1);

                    int maxDay1 = getMaxDayByYearMonth(currentTimeYear,
                            monthOfYearEnd + 1);

                    // A start day beyond the month's length is pulled back to the month's last
                    // day; the end day is treated the same way just below.
                    if (maxDay < dayOfMonthStart) {

                        startDate = getYMOneDay(currentTimeYear, monthOfYearStart, maxDay);
                    } else {
                        startDate = getYMOneDay(currentTimeYear, monthOfYearStart,
                                dayOfMonthStart);
                    }

                    if (maxDay1 < dayOfMonthEnd) {

                        endDate = getYMOneDay(currentTimeYear, monthOfYearEnd, maxDay1);
                    } else {
                        endDate = getYMOneDay(currentTimeYear, monthOfYearEnd, dayOfMonthEnd);
                    }

                    if (formatCurrentTime >= formatStartTime) {
                        // Years before the selected year take their window whole.
                        if (currentTimeYear < yearSelect) {
                            // 选中年之前的年份

                            if (formatCurrentTime >= startDate && formatCurrentTime <= endDate) {
                                dlist.add(temp);
                            }

                        } else if (currentTimeYear == yearSelect) {

                            // In the selected year, cells in months before the selected month keep
                            // their window. From the selected month on, the window counts only
                            // once the selected day is past its first day. Years after the
                            // selected year add nothing.
                            if (currentTimeMonth < monthOfYearSlect) {
                                if (formatCurrentTime >= startDate && formatCurrentTime <= endDate) {
                                    dlist.add(temp);
                                }
                            } else if (currentTimeMonth >= monthOfYearSlect) {
                                if (formatSelectTime > formatDateOnlyYMD(startDate)) {
                                    if (formatCurrentTime >= startDate
                                            && formatCurrentTime <= endDate) {
                                        dlist.add(temp);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // With endInSameYear true, addYearEntity ends each window in the same year it starts.
            if (list != null) {
                addYearEntity(true, true, rangeStart, rangeEnd, list, dlist, date, schedlues);
            }
        } else {
            // The range crosses the new year, for example 15 November to 10 February.
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 7; j++) {
                    Long temp = infos[i][j].getTimeInMillis();

                    int currentTimeYear = getYear(temp);
                    int currentTimeMonth = getMonthOfYear(temp);
                    long formatCurrentTime = formatDateOnlyYMD(temp);

                    // For each cell on or after the range start, three windows are built around
                    // the cell's year, each clamped to its months' lengths. One begins the year
                    // before and ends in the cell's year, one begins in the cell's year and ends
                    // the next, and one begins the year after.
                    if (formatCurrentTime >= formatDateOnlyYMD(rangeStart)) {
                        // 上一年开始月对应的最大天数
                        int maxDayOfTheMonth1 = getMaxDayByYearMonth(
                                currentTimeYear - 1, monthOfYearStart + 1);

                        // 当前年结束月对应的最大天数
                        int maxDayOfTheMonth2 = getMaxDayByYearMonth(currentTimeYear,
                                monthOfYearEnd + 1);

                        // 起始日期
                        long startDate = getYMOneDay(currentTimeYear - 1, monthOfYearStart,
                                maxDayOfTheMonth1 < dayOfMonthStart ? maxDayOfTheMonth1
                                        : dayOfMonthStart);

                        long endDate = getYMOneDay(currentTimeYear, monthOfYearEnd,
                                maxDayOfTheMonth2 < dayOfMonthEnd ? maxDayOfTheMonth2
                                        : dayOfMonthEnd);

                        // 当前年开始月对应的最大天数
                        int maxDayOfTheMonth3 = getMaxDayByYearMonth(currentTimeYear,
                                monthOfYearStart + 1);

                        // 下一年结束月对应的最大天数
                        int maxDayOfTheMonth22 = getMaxDayByYearMonth(
                                currentTimeYear + 1, monthOfYearEnd + 1);

                        // 起始日期
                        long startDate3 = 0;
                        long endDate3 = 0;

                        // startDate3 to endDate3 is the window that begins in the cell's own year
                        // and ends in the following year.
                        startDate3 = getYMOneDay(currentTimeYear, monthOfYearStart,
                                maxDayOfTheMonth3 < dayOfMonthStart ? maxDayOfTheMonth3
                                        : dayOfMonthStart);

                        endDate3 = getYMOneDay(currentTimeYear + 1, monthOfYearEnd,
                                maxDayOfTheMonth22 < dayOfMonthEnd ? maxDayOfTheMonth22
                                        : dayOfMonthEnd);

                        // 下一年开始月对应的最大天数
                        int maxDayOfTheMonth33 = getMaxDayByYearMonth(
                                currentTimeYear + 1, monthOfYearStart + 1);

                        // 后两年结束月对应的最大天数
                        int maxDayOfTheMonth44 = getMaxDayByYearMonth(
                                currentTimeYear + 2, monthOfYearEnd + 1);

                        // 起始日期
                        long startDate9 = getYMOneDay(currentTimeYear + 1, monthOfYearStart,
                                maxDayOfTheMonth33 < dayOfMonthStart ? maxDayOfTheMonth33
                                        : dayOfMonthStart);

                        // The third window begins in the year after the cell's year, and its end
                        // is built in the year after that.
                        long endDate9 = getYMOneDay(currentTimeYear + 2, monthOfYearStart,
                                maxDayOfTheMonth44 < dayOfMonthEnd ? maxDayOfTheMonth44
                                        : dayOfMonthEnd);

                        // Cells in years before the selected year take the window begun the
                        // previous year, but only if it begins on or after the range start. They
                        // also take the other two windows.
                        if (currentTimeYear < yearSelect) {
                            if (startDate >= formatDateOnlyYMD(rangeStart)) {
                                if (formatCurrentTime >= startDate && formatCurrentTime <= endDate) {
                                    dlist.add(temp);
                                }
                            }
                            if (formatCurrentTime >= startDate3 && formatCurrentTime <= endDate3) {
                                dlist.add(temp);
                            }

                            if (formatCurrentTime >= startDate9 && formatCurrentTime <= endDate9) {
                                dlist.add(temp);
                            }
                        } else if (currentTimeYear == yearSelect) {
                            // In the selected year, the window from the previous year is taken
                            // when it begins on or after the range start. It is taken again when
                            // selected is on or before its end, so its cells can be added twice.
                            if (startDate >= formatDateOnlyYMD(rangeStart)) {
                                if (formatCurrentTime >= startDate && formatCurrentTime <= endDate) {
                                    dlist.add(temp);
                                }
                            }
                            // Once selected is past that end, the window begun this year counts
                            // only while selected lies after its start and on or before its end.
                            if (formatSelectTime <= endDate) {
                                if (formatCurrentTime >= startDate && formatCurrentTime <= endDate) {
                                    dlist.add(temp);
                                }
                            } else {
                                if (formatSelectTime > startDate3 && formatSelectTime <= endDate3) {
                                    if (formatCurrentTime >= startDate3
                                            && formatCurrentTime <= endDate3) {
                                        dlist.add(temp);
                                    }
                                }
                            }
                        } else {
                            // Cells in later years take only the window begun the previous year,
                            // and only once the selected day is past its start.
                            if (formatCurrentTime >= startDate && formatCurrentTime <= endDate) {
                                if (formatSelectTime > startDate) {
                                    dlist.add(temp);
                                }
                            }
                        }
                    }
                }
            }

            // endInSameYear false makes addYearEntity end each window in the following year.
            if (list != null) {
                addYearEntity(false, true, rangeStart, rangeEnd, list, dlist, date, schedlues);
            }
        }
        return dlist;
    }

    /**
     * 日历年区域封口处理
     */
    public List<Long> getYearUntilEnd1(Date date, Long rangeStart, Long rangeEnd, Long selected,
            DPInfo[][] infos, List<Schedlues> list, Schedlues schedlues) {

        // Marks cells like getYearUntilEnd when the range stays within one year. For a range
        // crossing the new year, it picks windows by comparing today's year with the selected year
        // instead of testing each cell's year. isAll is passed on to addYearEntity. It is cleared
        // when a cell falls in the window that ends in today's year.
        List<Long> dlist = new ArrayList<Long>();

        String today = DateUtils.getDateString(date, "yyyy-MM-dd");

        // 年
        int yearToday = getYear(date.getTime());
        int monthToday = getMonthOfYear(date.getTime());
        int yearStart = getYear(rangeStart);
        int yearEnd = getYear(rangeEnd);
        int yearSelect = getYear(selected);
        // 月
        int monthOfYearStart = getMonthOfYear(rangeStart);
        int monthOfYearEnd = getMonthOfYear(rangeEnd);
        int monthOfYearSlect = getMonthOfYear(selected);
        // 天
        int dayOfMonthStart = getDayOfMonth(rangeStart);
        int dayOfMonthEnd = getDayOfMonth(rangeEnd);
        int dayOfMonthSelect = getDayOfMonth(selected);
        // 月日
        long formatMDStart = formatDateOnlyMD(rangeStart);
        long formatMDEnd = formatDateOnlyMD(rangeEnd);
        long formatMDSelect = formatDateOnlyMD(selected);
        // 年月日
        long formatStartTime = formatDateOnlyYMD(rangeStart);
        long formatEndTime = formatDateOnlyYMD(rangeEnd);
        long formatSelectTime = formatDateOnlyYMD(selected);
        // 年月
        long formatYMSelectTime = formatDateOnlyYM(selected);

        if (yearToday < yearStart) {
            return dlist;
        } else if (yearToday == yearStart && monthToday < monthOfYearStart) {
            return dlist;
        }

        boolean isAll = true;
        // The same-year branch below matches getYearUntilEnd's, with each clamp written as a
        // ternary.
        if (yearEnd - yearStart == 0) {

            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 7; j++) {
                    Long temp = infos[i][j].getTimeInMillis();
                    long formatMD = formatDateOnlyMD(temp);
                    long formatCurrentTime = formatDateOnlyYMD(temp);
                    int currentTimeYear = getYear(temp);
                    int currentTimeMonth = getMonthOfYear(temp);
                    long startDate = formatCurrentTime;
                    long endDate = formatCurrentTime;
                    long formatContent = formatDateOnlyYM(temp);

                    int maxDay = getMaxDayByYearMonth(currentTimeYear,
                            monthOfYearStart + 1);
                    int maxDay1 = getMaxDayByYearMonth(currentTimeYear,
                            monthOfYearEnd + 1);

                    // The ternaries clamp the start and end days to their months, so an end on the
                    // 31st with April as the end month becomes 30 April.
                    startDate = getYMOneDay(currentTimeYear, monthOfYearStart,
                            maxDay < dayOfMonthStart ? maxDay : dayOfMonthStart);
                    endDate = getYMOneDay(currentTimeYear, monthOfYearEnd,
                            maxDay1 < dayOfMonthEnd ? maxDay1 : dayOfMonthEnd);

                    if (formatCurrentTime >= formatStartTime) {
                        if (currentTimeYear < yearSelect) {
                            // 选中年之前的年份

                            if (formatCurrentTime >= startDate && formatCurrentTime <= endDate) {
                                dlist.add(temp);
                            }

                        } else if (currentTimeYear == yearSelect) {

                            if (currentTimeMonth < monthOfYearSlect) {
                                if (formatCurrentTime >= startDate && formatCurrentTime <= endDate) {
                                    dlist.add(temp);
                                }
                            } else if (currentTimeMonth >= monthOfYearSlect) {
                                if (formatSelectTime > formatDateOnlyYMD(startDate)) {
                                    if (formatCurrentTime >= startDate
                                            && formatCurrentTime <= endDate) {
                                        dlist.add(temp);
                                    }
                                }
                            }

                        }
                    }
                }
            }

            if (list != null) {
                addYearEntity(true, true, rangeStart, rangeEnd, list, dlist, date, schedlues);
            }
        } else {
            // Today's year is before the selected year. Each cell on or after the range start is
            // tested against the window that begins in its own year and ends the next. It is also
            // tested against the full range itself, when the window begun the year before the
            // cell's year starts on or after the range start.
            if (yearToday < yearSelect) {
                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 7; j++) {
                        Long temp = infos[i][j].getTimeInMillis();
                        long formatMD = formatDateOnlyMD(temp);
                        long formatCurrentTime = formatDateOnlyYMD(temp);
                        int currentTimeYear = getYear(temp);

                        // 当前年开始月对应的最大天数
                        int maxDayOfTheMonth = getMaxDayByYearMonth(currentTimeYear,
                                monthOfYearStart + 1);
                        // 下一年结束月对应的最大天数
                        int maxDayOfTheMonth1 = getMaxDayByYearMonth(
                                currentTimeYear + 1, monthOfYearEnd + 1);

                        // startDate1 to endDate1 is the window that starts in the cell's year and
                        // ends in the following year.
                        long startDate1 = getYMOneDay(currentTimeYear, monthOfYearStart,
                                maxDayOfTheMonth < dayOfMonthStart ? maxDayOfTheMonth
                                        : dayOfMonthStart);
                        long endDate1 = getYMOneDay(currentTimeYear + 1, monthOfYearEnd,
                                maxDayOfTheMonth1 < dayOfMonthEnd ? maxDayOfTheMonth1
                                        : dayOfMonthEnd);

                        // 上一年开始月对应的最大天数
                        int maxDayOfTheMonth2 = getMaxDayByYearMonth(currentTimeYear - 1,
                                monthOfYearStart + 1);
                        int maxDayOfTheMonth3 = getMaxDayByYearMonth(currentTimeYear,
                                monthOfYearEnd + 1);

                        // startDate2 is the start of the window begun the year before the cell's
                        // year; it only gates the range test below.
                        long startDate2 = getYMOneDay(currentTimeYear - 1, monthOfYearStart,
                                maxDayOfTheMonth2 < dayOfMonthStart ? maxDayOfTheMonth2
                                        : dayOfMonthStart);
                        getYMOneDay(currentTimeYear, monthOfYearStart,
                                maxDayOfTheMonth3 < dayOfMonthEnd ? maxDayOfTheMonth3
                                        : dayOfMonthEnd);

                        if (formatCurrentTime >= formatStartTime) {
                            // This test uses the range's own first and last days rather than a
                            // window rebuilt for the cell's year.
                            if (startDate2 >= formatStartTime
                                    && formatCurrentTime >= formatStartTime
                                    && formatCurrentTime <= formatEndTime) {
                                dlist.add(temp);
                            }
                            if (formatCurrentTime >= startDate1 && formatCurrentTime <= endDate1) {
                                dlist.add(temp);
                            }
                        }
                    }
                }
            } else if (yearSelect == yearToday) {

                // Today is in the selected year. endDate1 and endDate2 bound the window that began
                // last year and ends this year. They are not clamped, so a day past its month's
                // length rolls into the next month.
                long endDate1 = getYMOneDay(yearToday - 1, monthOfYearStart, dayOfMonthStart);
                long endDate2 = getYMOneDay(yearToday, monthOfYearEnd, dayOfMonthEnd);

                // If the selection falls in the range's own first year, only the range itself,
                // from its start day to its end day, is marked.
                if (yearSelect == yearStart) {
                    for (int i = 0; i < 6; i++) {
                        for (int j = 0; j < 7; j++) {
                            Long temp = infos[i][j].getTimeInMillis();
                            long formatCurrentTime = formatDateOnlyYMD(temp);
                            if (formatCurrentTime >= formatStartTime
                                    && formatCurrentTime <= formatEndTime) {
                                dlist.add(temp);
                            }
                        }
                    }
                } else {
                    // Otherwise endDate3 to endDate4 is the window beginning this year. Example:
                    // range 15 November to 10 February, with today and selected on 1 December
                    // 2025. endDate3 is 15 November 2025 and endDate4 is 10 February 2026, and the
                    // earlier window from 15 November 2024 to 10 February 2025 is marked too.
                    long endDate3 = getYMOneDay(yearToday, monthOfYearStart, dayOfMonthStart);
                    long endDate4 = getYMOneDay(yearToday + 1, monthOfYearEnd, dayOfMonthEnd);

                    if (formatSelectTime >= endDate3) {
                        for (int i = 0; i < 6; i++) {
                            for (int j = 0; j < 7; j++) {
                                Long temp = infos[i][j].getTimeInMillis();
                                long formatCurrentTime = formatDateOnlyYMD(temp);
                                if (formatCurrentTime >= endDate3 && formatCurrentTime <= endDate4) {
                                    dlist.add(temp);
                                }

                                long formatYMD = formatDateOnlyYMD(temp);
                                if (formatYMD >= endDate1 && formatYMD <= endDate2) {
                                    dlist.add(temp);
                                    // isAll is cleared when any cell falls in the window that ends
                                    // this year.
                                    isAll = false;
                                }
                            }
                        }
                    } else if (formatSelectTime < endDate3) {
                        // A selection before this year's window start marks only the window that
                        // ends this year.
                        for (int i = 0; i < 6; i++) {
                            for (int j = 0; j < 7; j++) {
                                Long temp = infos[i][j].getTimeInMillis();
                                long formatCurrentTime = formatDateOnlyYMD(temp);
                                if (formatCurrentTime >= endDate1 && formatCurrentTime <= endDate2) {
                                    dlist.add(temp);
                                }
                            }
                        }
                    }
                }

            } else {

                long startDate1 = getYMOneDay(yearToday - 1, monthOfYearStart, dayOfMonthStart);
                long endDate1 = getYMOneDay(yearToday, monthOfYearEnd, dayOfMonthEnd);
                // Today's year is after selected's. The window that began the year before today's
                // is marked, from startDate1 to endDate1.
                for (int i = 0; i < 6; i++) {
                    for (int j = 0; j < 7; j++) {
                        Long temp = infos[i][j].getTimeInMillis();
                        long formatCurrentTime = formatDateOnlyYMD(temp);

                        if (formatCurrentTime >= startDate1 && formatCurrentTime <= endDate1) {
                            dlist.add(temp);
                        }
                    }
                }

            }

            if (list != null) {
                addYearEntity(false, isAll, rangeStart, rangeEnd, list, dlist, date, schedlues);
            }
        }
        return dlist;
    }

    /**
     * (前提是要与封口跨周),处理跨周时当前日期与选中日期一致
     */
    private void addWeekEntity(Long rangeStart, Long rangeEnd, List<Schedlues> list,
            List<Long> dlist, Date date, Schedlues schedlues) {

        // Places today within the weekly range for each distinct marked cell on today's date, by
        // setting the caller's schedule type and appending it. Timestamps are de-duplicated and
        // sorted ascending, so the last index k is the latest cell.
        List<Long> distList = new ArrayList<Long>(new HashSet<Long>(dlist));
        Collections.sort(distList);

        // 星期
        int dayOfWeekStart = getDayOfWeek(rangeStart);
        int dayOfWeekEnd = getDayOfWeek(rangeEnd);

        long formatCurrentTime = formatDateOnlyYMD(date.getTime());
        long formatStartTime = formatDateOnlyYMD(rangeStart);
        long formatEndTime = formatDateOnlyYMD(rangeEnd);

        if (list != null && distList.size() > 0) {
            for (int k = 0; k < distList.size(); k++) {

                // Only cells on today's date affect the schedule.
                if (formatCurrentTime == formatDateOnlyYMD(distList.get(k))) {
                    int distance = getDayOfWeek(distList.get(k));
                    // Both weekdays lie in 1 to 7, so their difference is between -6 and 6, and %
                    // 7 gives 0 only when they are equal, that is, when today is on the start
                    // weekday.
                    if (((distance - dayOfWeekStart) % 7) == 0) {
                        schedlues.setTimeType(0);
                        // At least a week after the range start, with start and end on the same
                        // weekday but different dates, today also closes the previous occurrence.
                        // Except at the latest cell, a clone typed 1 is added beside the original;
                        // at the latest cell the original itself becomes 1. Seven days in
                        // milliseconds, 604,800,000, fits in an int.
                        if (formatCurrentTime - 7 * 24 * 60 * 60 * 1000 >= formatDateOnlyYMD(rangeStart)) {
                            if (dayOfWeekStart == dayOfWeekEnd) {
                                if (formatStartTime != formatEndTime) {
                                    if (k != (distList.size() - 1)) {
                                        try {
                                            Schedlues clone = (Schedlues) schedlues.clone();
                                            clone.setTimeType(1);
                                            list.add(clone);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        schedlues.setTimeType(1);
                                    }
                                }
                            }
                        }
                    } else if (((distance - dayOfWeekEnd) % 7) == 0) {
                        schedlues.setTimeType(1);
                    } else {
                        schedlues.setTimeType(2);
                    }
                    // The caller's own object is appended, so its type is whatever was set last.
                    // Clones are used only where two different types are needed at once.
                    list.add(schedlues);
                }
            }
        }
    }

    /**
     * (前提是要与封口跨月), 处理跨月时当前日期与选中日期一致
     */
    private void addDiffMonthEntity1(int year, int month, long rangeStart, long rangeEnd,
            long selected, List<Schedlues> list, List<Long> dlist, Date date, Schedlues schedlues) {

        // Rebuilds the four month-crossing windows from getMonthUntilEnd's first case. For each
        // distinct marked cell on today's date, it hands diffMonthAddEntity the latest window that
        // holds today. Windows are tried from the fourth back to the first.
        List<Long> distList = new ArrayList<Long>(new HashSet<Long>(dlist));

        // 天
        int dayOfMonthStart = getDayOfMonth(rangeStart);
        int dayOfMonthEnd = getDayOfMonth(rangeEnd);
        // 月
        int monthToday = getMonthOfYear(date.getTime());
        int yearToday = getYear(date.getTime());

        long firstStartDate = 0;
        long firstEndDate = 0;
        // i 日历月的上月
        int monthOfYearS1 = month - 1;
        int maxDay = getMaxDayByYearMonth(year, monthOfYearS1);

        int laterMonthMaxDay = getMaxDayByYearMonth(year, month);

        // Each start or end day beyond its month's length is pulled back to that month's last day,
        // exactly as in getMonthUntilEnd.
        firstStartDate = getYMOneDay(year, month - 2, dayOfMonthStart);
        if (maxDay < dayOfMonthStart) {
            firstStartDate = getYMOneDay(year, month - 2, maxDay);
        }
        firstEndDate = getYMOneDay(year, monthOfYearS1, dayOfMonthEnd);
        if (laterMonthMaxDay < dayOfMonthEnd) {
            firstEndDate = getYMOneDay(year, monthOfYearS1, laterMonthMaxDay);
        }

        long secondStartDate = 0;
        long secondEndDate = 0;
        monthOfYearS1 = month;
        maxDay = getMaxDayByYearMonth(year, monthOfYearS1);

        laterMonthMaxDay = getMaxDayByYearMonth(year, month + 1);
        secondStartDate = getYMOneDay(year, month - 1, dayOfMonthStart);
        if (maxDay < dayOfMonthStart) {
            secondStartDate = getYMOneDay(year, month - 1, maxDay);
        }
        secondEndDate = getYMOneDay(year, month, dayOfMonthEnd);
        if (laterMonthMaxDay < dayOfMonthEnd) {
            secondEndDate = getYMOneDay(year, month, laterMonthMaxDay);
        }

        long thirdStartDate = 0;
        long thirdEndDate = 0;
        laterMonthMaxDay = getMaxDayByYearMonth(year, month + 2);
        monthOfYearS1 = month + 1;
        maxDay = getMaxDayByYearMonth(year, monthOfYearS1);

        thirdStartDate = getYMOneDay(year, month, dayOfMonthStart);
        if (maxDay < dayOfMonthStart) {
            thirdStartDate = getYMOneDay(year, month, maxDay);
        }
        thirdEndDate = getYMOneDay(year, month + 1, dayOfMonthEnd);
        if (laterMonthMaxDay < dayOfMonthEnd) {
            thirdEndDate = getYMOneDay(year, month + 1, laterMonthMaxDay);
        }

        long firthStartDate = 0;
        long frstEndDate = 0;
        monthOfYearS1 = month + 2;
        maxDay = getMaxDayByYearMonth(year, monthOfYearS1);

        laterMonthMaxDay = getMaxDayByYearMonth(year, monthOfYearS1 + 1);

        firthStartDate = getYMOneDay(year, month + 1, dayOfMonthStart);
        if (maxDay < dayOfMonthStart) {
            firthStartDate = getYMOneDay(year, month + 1, maxDay);
        }

        frstEndDate = getYMOneDay(year, month + 2, dayOfMonthEnd);
        if (laterMonthMaxDay < dayOfMonthEnd) {
            frstEndDate = getYMOneDay(year, month + 2, laterMonthMaxDay);
        }

        long formatCurrentTime = formatDateOnlyYMD(date.getTime());
        if (list != null && distList.size() > 0) {
            for (int k = 0; k < distList.size(); k++) {

                if (formatDateOnlyYMD(date.getTime()) == formatDateOnlyYMD(distList.get(k))) {

                    long tempSD = formatDateOnlyYMD(rangeStart);
                    // When the second window starts on or after the range start, any of the four
                    // windows can hold today, though the first only if it also starts on or after
                    // the range start. Otherwise only the fourth and third are tried, and only
                    // when the third starts on or after the range start.
                    if (secondStartDate >= formatDateOnlyYMD(rangeStart)) {
                        if (formatCurrentTime >= firthStartDate
                                && formatCurrentTime <= frstEndDate) {
                            diffMonthAddEntity(rangeStart, rangeEnd, firthStartDate, frstEndDate,
                                    formatCurrentTime, selected, schedlues, list);
                        } else if (formatCurrentTime >= thirdStartDate
                                && formatCurrentTime <= thirdEndDate) {
                            diffMonthAddEntity(rangeStart, rangeEnd, thirdStartDate, thirdEndDate,
                                    formatCurrentTime, selected, schedlues, list);
                        } else if (formatCurrentTime >= secondStartDate
                                && formatCurrentTime <= secondEndDate) {
                            diffMonthAddEntity(rangeStart, rangeEnd, secondStartDate, secondEndDate,
                                    formatCurrentTime, selected, schedlues, list);
                        } else if (formatCurrentTime >= firstStartDate
                                && formatCurrentTime <= firstEndDate
                                && firstStartDate >= formatDateOnlyYMD(rangeStart)) {
                            diffMonthAddEntity(rangeStart, rangeEnd, firstStartDate, firstEndDate,
                                    formatCurrentTime, selected, schedlues, list);
                        }
                    } else if (thirdStartDate >= formatDateOnlyYMD(rangeStart)) {
                        if (formatCurrentTime >= firthStartDate
                                && formatCurrentTime <= frstEndDate) {
                            diffMonthAddEntity(rangeStart, rangeEnd, firthStartDate,
                                    frstEndDate, formatCurrentTime, selected, schedlues, list);
                        } else if (formatCurrentTime >= thirdStartDate
                                && formatCurrentTime <= thirdEndDate) {
                            diffMonthAddEntity(rangeStart, rangeEnd, thirdStartDate,
                                    thirdEndDate, formatCurrentTime, selected, schedlues, list);
                        }
                    }
                }
            }
        }
    }

    /**
     * (前提是要与封口跨月), 处理跨月时当前日期与选中日期一致
     */
    private void addDiffMonthEntity(int year, int month, long rangeStart, long rangeEnd,
            long selected, List<Schedlues> list, List<Long> dlist, Date date, Schedlues schedlues) {

        // Builds three month-crossing windows (month - 1 to month, month to month + 1, month + 1
        // to month + 2, 0-based) and hands diffMonthAddEntity the latest one holding today, once
        // per distinct marked cell on today's date. Only start days are clamped; an end day past
        // its month's length rolls into the next month because Calendar is lenient.
        List<Long> distList = new ArrayList<Long>(new HashSet<Long>(dlist));

        // 天
        int dayOfMonthStart = getDayOfMonth(rangeStart);
        int dayOfMonthEnd = getDayOfMonth(rangeEnd);
        // 月
        int monthToday = getMonthOfYear(date.getTime());
        int yearToday = getYear(date.getTime());

        long firstStartDate = 0;
        // firstEndDate is the end day in month itself, so the first window begins in month - 1 and
        // ends in month.
        long firstEndDate = getYMOneDay(year, month, dayOfMonthEnd);
        long secondStartDate = 0;
        long secondEndDate = 0;
        long thirdStartDate = 0;
        long thirdEndDate = 0;

        int maxDay = getMaxDayByYearMonth(year, month);
        if (maxDay < dayOfMonthStart) {
            firstStartDate = getYMOneDay(year, month - 1, maxDay);
        } else {
            firstStartDate = getYMOneDay(year, month - 1, dayOfMonthStart);
        }

        secondEndDate = getYMOneDay(year, month + 1, dayOfMonthEnd);
        int maxDay1 = getMaxDayByYearMonth(year, month + 1);
        if (maxDay1 < dayOfMonthStart) {
            secondStartDate = getYMOneDay(year, month, maxDay1);
        } else {
            secondStartDate = getYMOneDay(year, month, dayOfMonthStart);
        }

        thirdEndDate = getYMOneDay(year, month + 2, dayOfMonthEnd);
        int maxDay2 = getMaxDayByYearMonth(year, month + 2);
        if (maxDay2 < dayOfMonthStart) {
            thirdStartDate = getYMOneDay(year, month + 1, maxDay2);
        } else {
            thirdStartDate = getYMOneDay(year, month + 1, dayOfMonthStart);
        }

        long formatCurrentTime = formatDateOnlyYMD(date.getTime());
        if (list != null && distList.size() > 0) {
            for (int k = 0; k < distList.size(); k++) {

                if (formatDateOnlyYMD(date.getTime()) == formatDateOnlyYMD(distList.get(k))) {
                    long dayOfMonthStart1 = formatDateOnlyYMD(rangeStart);
                    // The first window counts only if it starts on or after the range start.
                    if (firstStartDate >= formatDateOnlyYMD(rangeStart)) {
                        if (formatCurrentTime >= thirdStartDate
                                && formatCurrentTime <= thirdEndDate) {
                            diffMonthAddEntity(rangeStart, rangeEnd, thirdStartDate, thirdEndDate,
                                    formatCurrentTime, selected, schedlues, list);
                        } else if (formatCurrentTime >= secondStartDate
                                && formatCurrentTime <= secondEndDate) {
                            diffMonthAddEntity(rangeStart, rangeEnd, secondStartDate, secondEndDate,
                                    formatCurrentTime, selected, schedlues, list);
                        } else if (formatCurrentTime >= firstStartDate
                                && formatCurrentTime <= firstEndDate) {
                            diffMonthAddEntity(rangeStart, rangeEnd, firstStartDate, firstEndDate,
                                    formatCurrentTime, selected, schedlues, list);
                        }
                    } else {
                        // Failing that, the third and second windows are tried when the second
                        // starts on or after the range start.
                        if (secondStartDate >= formatDateOnlyYMD(rangeStart)) {
                            if (formatCurrentTime >= thirdStartDate
                                    && formatCurrentTime <= thirdEndDate) {
                                diffMonthAddEntity(rangeStart, rangeEnd, thirdStartDate,
                                        thirdEndDate, formatCurrentTime, selected, schedlues, list);
                            } else if (formatCurrentTime >= secondStartDate
                                    && formatCurrentTime <= secondEndDate) {
                                diffMonthAddEntity(rangeStart, rangeEnd, secondStartDate,
                                        secondEndDate, formatCurrentTime, selected, schedlues, list);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * 跨月头行
     */
    private void diffMonthAddEntity(long rangeStart, long rangeEnd, long periodStart,
            long periodEnd, long date, long selected, Schedlues schedlues, List<Schedlues> list) {

        // Adds schedule entries for today, where date is a midnight value, relative to one chosen
        // period. The year and month of periodStart anchor a further window that begins in the
        // previous month and ends in periodStart's month. For a period starting 25 June 2024, with
        // range days 25 and 5, that window runs from 25 May to 5 June.
        int year = getYear(periodStart);
        int month = getMonthOfYear(periodStart);

        // 天
        int dayOfMonthStart = getDayOfMonth(rangeStart);
        int dayOfMonthEnd = getDayOfMonth(rangeEnd);

        long fourthStartDate = 0;
        long fourthEndDate = 0;

        int month1 = month - 1;

        getYMOneDay(year, month1, dayOfMonthStart);
        getYMOneDay(year, month, dayOfMonthEnd);

        int maxDay = getMaxDayByYearMonth(year, month);
        int laterMonthMaxDay = getMaxDayByYearMonth(year, month + 1);

        // The clamps read the 1-based numbers matching the 0-based months month1 and month; May's
        // 31 and June's 30 days leave the example unchanged.
        if (maxDay < dayOfMonthStart) {
            fourthStartDate = getYMOneDay(year, month1, maxDay);
        } else {
            fourthStartDate = getYMOneDay(year, month1, dayOfMonthStart);
        }
        if (laterMonthMaxDay < dayOfMonthEnd) {
            fourthEndDate = getYMOneDay(year, month, laterMonthMaxDay);
        } else {
            fourthEndDate = getYMOneDay(year, month, dayOfMonthEnd);
        }

        getYMOneDay(year, month, dayOfMonthStart);
        getYMOneDay(year, month + 1, dayOfMonthEnd);
        int maxDay2 = getMaxDayByYearMonth(year, month + 1);
        int maxDay1 = getMaxDayByYearMonth(year, month + 2);

        if (maxDay2 < dayOfMonthStart) {
            getYMOneDay(year, month, maxDay2);
        } else {
            getYMOneDay(year, month, dayOfMonthStart);
        }
        if (maxDay1 < dayOfMonthEnd) {
            getYMOneDay(year, month + 1, maxDay1);
        } else {
            getYMOneDay(year, month + 1, dayOfMonthEnd);
        }

        // formatCurrentTime here is the midnight of the selected day, not of today.
        long formatCurrentTime = formatDateOnlyYMD(selected);
        // 头行
        if (fourthStartDate >= formatDateOnlyYMD(rangeStart)) {

            // If that earlier window starts on or after the range start and today is after its
            // first day, a clone typed 2 is added, or typed 1 on the window's last day.
            if (date > fourthStartDate && date <= fourthEndDate) {
                if (date < fourthEndDate) {
                    try {
                        Schedlues clone = (Schedlues) schedlues.clone();
                        clone.setTimeType(2);
                        list.add(clone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (date == fourthEndDate) {

                    try {
                        Schedlues clone = (Schedlues) schedlues.clone();
                        clone.setTimeType(1);
                        list.add(clone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 行中
        if (date >= periodStart && date <= periodEnd) {

            // Inside the period, the caller's own schedule is typed by today's position: 0 on the
            // first day, 1 on the last, 2 between. It is appended only when the selected day is
            // after the period's first day.
            if (formatCurrentTime > periodStart) {
                if (date == periodStart) {
                    schedlues.setTimeType(0);
                    list.add(schedlues);
                } else if (date == periodEnd) {
                    schedlues.setTimeType(1);
                    list.add(schedlues);
                } else if (date > periodStart && date < periodEnd) {
                    schedlues.setTimeType(2);
                    list.add(schedlues);
                }
            }
        }
    }

    /**
     * 跨月测试头行
     */
    private void testEqualEndMonthEntity(long rangeStart, long rangeEnd, long selected,
            Schedlues schedlues, List<Schedlues> list) {

        // Builds three unclamped windows around the selected date's month: month - 1 to month,
        // month to month + 1, and month + 1 to month + 2. Each runs from the start day to the end
        // day. For every window holding selected, a clone typed 0, 1 or 2 by position is appended.
        int year = getYear(selected);
        int month = getMonthOfYear(selected);
        // 天
        int dayOfMonthStart = getDayOfMonth(rangeStart);
        int dayOfMonthEnd = getDayOfMonth(rangeEnd);

        long fourthStartDate = 0;
        long fourthEndDate = 0;
        long secondStartDate = 0;
        long secondEndDate = 0;
        long firstStartDate = 0;
        long firstEndDate = 0;

        firstStartDate = getYMOneDay(year, month - 1, dayOfMonthStart);
        firstEndDate = getYMOneDay(year, month, dayOfMonthEnd);

        secondStartDate = getYMOneDay(year, month, dayOfMonthStart);
        secondEndDate = getYMOneDay(year, month + 1, dayOfMonthEnd);

        fourthStartDate = getYMOneDay(year, month + 1, dayOfMonthStart);
        fourthEndDate = getYMOneDay(year, month + 2, dayOfMonthEnd);

        // selected is compared raw, so types 0 and 1 need it to be exactly the window's first or
        // last midnight.
        if (selected >= firstStartDate && selected <= firstEndDate) {
            if (selected == firstStartDate) {
                try {
                    Schedlues clone = (Schedlues) schedlues.clone();
                    clone.setTimeType(0);
                    list.add(clone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (selected == firstEndDate) {

                try {
                    Schedlues clone = (Schedlues) schedlues.clone();
                    clone.setTimeType(1);
                    list.add(clone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (selected > firstStartDate && selected < firstEndDate) {
                try {
                    Schedlues clone = (Schedlues) schedlues.clone();
                    clone.setTimeType(2);
                    list.add(clone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (selected >= secondStartDate && selected <= secondEndDate) {
            if (selected == secondStartDate) {
                try {
                    Schedlues clone = (Schedlues) schedlues.clone();
                    clone.setTimeType(0);
                    list.add(clone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (selected == secondEndDate) {

                try {
                    Schedlues clone = (Schedlues) schedlues.clone();
                    clone.setTimeType(1);
                    list.add(clone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (selected > secondStartDate && selected < secondEndDate) {
                try {
                    Schedlues clone = (Schedlues) schedlues.clone();
                    clone.setTimeType(2);
                    list.add(clone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (selected >= fourthStartDate && selected <= fourthEndDate) {
            if (selected == fourthStartDate) {
                try {
                    Schedlues clone = (Schedlues) schedlues.clone();
                    clone.setTimeType(0);
                    list.add(clone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (selected == fourthEndDate) {

                try {
                    Schedlues clone = (Schedlues) schedlues.clone();
                    clone.setTimeType(1);
                    list.add(clone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (selected > fourthStartDate && selected < fourthEndDate) {
                try {
                    Schedlues clone = (Schedlues) schedlues.clone();
                    clone.setTimeType(2);
                    list.add(clone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * (前提是要与封口同月), 添加同月的时间范围类
     */
    private void addSameMonthEntity(long rangeStart, long rangeEnd, List<Schedlues> list,
            List<Long> dlist, Date date, Schedlues schedlues) {

        // 天
        int dayOfMonthStart = getDayOfMonth(rangeStart);
        // Places today in its own month's window, from the range's start day to its end day. The
        // caller's schedule is typed 0, 1 or 2 and appended once for each dlist entry on today's
        // date; dlist is not de-duplicated here.
        int dayOfMonthEnd = getDayOfMonth(rangeEnd);
        // 年月
        int yearToday = getYear(date.getTime());
        int monthToday = getMonthOfYear(date.getTime());

        // getYMOneDay reads monthToday as 0-based, matching getMonthOfYear. An end day past the
        // month's length would roll over here, and the clamp below replaces it.
        long startDate = getYMOneDay(yearToday, monthToday, dayOfMonthStart);
        long endDate = getYMOneDay(yearToday, monthToday, dayOfMonthEnd);

        long formatCurrentTime = formatDateOnlyYMD(date.getTime());

        int maxDay1 = getMaxDayByYearMonth(yearToday, monthToday + 1);

        if (list != null && dlist.size() > 0) {
            for (int j = 0; j < dlist.size(); j++) {

                if (formatDateOnlyYMD(date.getTime()) == formatDateOnlyYMD(dlist.get(j))) {

                    // maxDay1 is the length of today's month (the + 1 suits the 1-based helper),
                    // so an end on the 31st in April becomes 30 April.
                    if (maxDay1 < dayOfMonthEnd) {
                        endDate = getYMOneDay(yearToday, monthToday, maxDay1);
                        dayOfMonthEnd = maxDay1;
                    }

                    // Type 0 wins over 1 when the start and end days coincide.
                    if (formatCurrentTime >= startDate && formatCurrentTime <= endDate) {
                        if (formatCurrentTime == startDate) {
                            schedlues.setTimeType(0);
                        } else if (formatCurrentTime == endDate) {
                            schedlues.setTimeType(1);
                        } else {
                            schedlues.setTimeType(2);
                        }
                        list.add(schedlues);

                    }
                }
            }
        }

    }

    /**
     * (前提是要与封口同年), 添加同年的时间范围类
     */
    private void addYearEntity(boolean endInSameYear, boolean isAll, long rangeStart, long rangeEnd, List<Schedlues> list,
            List<Long> dlist, Date date, Schedlues schedlues) {

        // Places today in the yearly range for each distinct marked cell on today's date, in
        // ascending order. Two windows are built around the cell's year: the current one from the
        // start month-day in that year, and the previous one beginning a year earlier.
        // endInSameYear keeps each window's end in its start year; otherwise the end falls in the
        // year after.
        List<Long> distList = new ArrayList<Long>(new HashSet<Long>(dlist));
        Collections.sort(distList, new Comparator<Long>() {

            @Override
            public int compare(Long lhs, Long rhs) {
                return lhs.compareTo(rhs);
            }

        });

        formatDateOnlyMD(rangeStart);
        formatDateOnlyMD(rangeEnd);

        // 月
        int monthOfYearStart = getMonthOfYear(rangeStart);
        int monthOfYearEnd = getMonthOfYear(rangeEnd);
        // 天
        int dayOfMonthStart = getDayOfMonth(rangeStart);
        int dayOfMonthEnd = getDayOfMonth(rangeEnd);
        // 年月日
        long formatstart = formatDateOnlyYMD(rangeStart);
        long formatend = formatDateOnlyYMD(rangeEnd);
        long formatCurrentTime = formatDateOnlyYMD(date.getTime());
        if (list != null && distList.size() > 0) {
            for (int i = 0; i < distList.size(); i++) {
                long formatDate = formatDateOnlyMD(distList.get(i));
                if (formatCurrentTime == formatDateOnlyYMD(distList.get(i))) {

                    int currentTimeYear = getYear(distList.get(i));

                    // 当前年开始月对应的最大天数
                    int maxDayOfTheMonth1 = getMaxDayByYearMonth(currentTimeYear,
                            monthOfYearStart + 1);

                    // 结束年结束月对应的最大天数
                    int maxDayOfTheMonth2 = getMaxDayByYearMonth(endInSameYear ? currentTimeYear : currentTimeYear + 1,
                            monthOfYearEnd + 1);

                    // 起始日期
                    long startDate = 0;
                    long endDate = 0;

                    // Both days are clamped to their month's length, so a start on 29 February in
                    // a common year begins on 28 February.
                    startDate = getYMOneDay(currentTimeYear, monthOfYearStart,
                            maxDayOfTheMonth1 < dayOfMonthStart ? maxDayOfTheMonth1
                                    : dayOfMonthStart);

                    endDate = getYMOneDay(endInSameYear ? (currentTimeYear) : (currentTimeYear + 1),
                            monthOfYearEnd, maxDayOfTheMonth2 < dayOfMonthEnd ? maxDayOfTheMonth2
                                    : dayOfMonthEnd);

                    // 上一年开始月对应的最大天数
                    int maxDayOfTheMonth3 = getMaxDayByYearMonth(currentTimeYear - 1,
                            monthOfYearStart + 1);

                    // 当前年结束月对应的最大天数
                    int maxDayOfTheMonth4 = getMaxDayByYearMonth(currentTimeYear,
                            monthOfYearEnd + 1);

                    // 起始日期
                    long startDate1 = 0;
                    long endDate1 = 0;

                    // The previous window's end is in the year before the cell's year when
                    // endInSameYear is true, and in the cell's own year otherwise.
                    startDate1 = getYMOneDay(currentTimeYear - 1, monthOfYearStart,
                            maxDayOfTheMonth3 < dayOfMonthStart ? maxDayOfTheMonth3
                                    : dayOfMonthStart);

                    endDate1 = getYMOneDay(endInSameYear ? (currentTimeYear - 1) : (currentTimeYear),
                            monthOfYearEnd, maxDayOfTheMonth4 < dayOfMonthEnd ? maxDayOfTheMonth4
                                    : dayOfMonthEnd);

                    // 当前年开始月对应的最大天数
                    int maxDayOfTheMonth5 = getMaxDayByYearMonth(currentTimeYear,
                            monthOfYearStart + 1);

                    // 下一年结束月对应的最大天数
                    int maxDayOfTheMonth6 = getMaxDayByYearMonth(currentTimeYear + 1,
                            monthOfYearEnd + 1);

                    getYMOneDay(currentTimeYear, monthOfYearStart,
                            maxDayOfTheMonth5 < dayOfMonthStart ? maxDayOfTheMonth5
                                    : dayOfMonthStart);

                    getYMOneDay(currentTimeYear + 1,
                            monthOfYearEnd, maxDayOfTheMonth6 < dayOfMonthEnd ? maxDayOfTheMonth6
                                    : dayOfMonthEnd);

                    // The previous window counts only when it begins on or after the range start.
                    // A clone is typed by today's position in it, which leaves the caller's object
                    // free for the current window.
                    if (startDate1 >= formatstart) {
                        if (formatCurrentTime >= startDate1 && formatCurrentTime <= endDate1) {
                            try {
                                Schedlues clone1 = (Schedlues) schedlues.clone();
                                if (formatCurrentTime == startDate1) {
                                    clone1.setTimeType(0);
                                } else if (formatCurrentTime == endDate1) {
                                    clone1.setTimeType(1);
                                } else {
                                    clone1.setTimeType(2);
                                }
                                list.add(clone1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // If today is the current window's first day, it is typed 0 and added, except
                    // at the latest distinct cell. There it is added only for a range whose start
                    // and end are the same day.
                    if (formatCurrentTime == startDate) {
                        if (i != (distList.size() - 1)) {
                            schedlues.setTimeType(0);
                            list.add(schedlues);
                        } else if (formatstart == formatend) {
                            schedlues.setTimeType(0);
                            list.add(schedlues);
                        }

                    } else if (formatCurrentTime == endDate) {
                        // Today on the current window's last day is typed 1; any other day
                        // strictly inside it is typed 2.
                        schedlues.setTimeType(1);
                        list.add(schedlues);
                    } else if (formatCurrentTime >= startDate && formatCurrentTime <= endDate) {
                        schedlues.setTimeType(2);
                        list.add(schedlues);
                    }
                }
            }
        }

    }

    /**
     * 获取指定年、月、日零点的时间（毫秒）
     */
    public long getYMOneDay(int year, int month, int day) {
        // 日历实例
        Calendar cal = Calendar.getInstance();

        // Builds local midnight of a date from fields in the default time zone, with month 0-based
        // as in Calendar.MONTH. The default Calendar is lenient, so out-of-range values roll over.
        // getYMOneDay(2024, -1, 5) is 5 December 2023, and getYMOneDay(2023, 1, 31) is 3 March
        // 2023, which is why callers clamp days.
        cal.set(Calendar.YEAR, year);

        cal.set(Calendar.MONTH, month);

        cal.set(Calendar.DAY_OF_MONTH, day);

        cal.set(Calendar.HOUR_OF_DAY, 0);

        cal.set(Calendar.MINUTE, 0);

        cal.set(Calendar.SECOND, 0);

        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    private int getYear(Long rangeStart) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(rangeStart));
        return cal.get(Calendar.YEAR);
    }

    /**
     * Returns 1 for Sunday through 7 for Saturday, the values the weekly logic compares.
     */
    private int getDayOfWeek(Long rangeStart) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(rangeStart));
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The week number depends on the default locale's first day of week and minimal days in the
     * first week, so late-December days can report week 1.
     */
    private int getWeekOfYear(Long rangeStart) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(rangeStart));
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 根据年 月 获取对应的月份天数
     */
    public int getMaxDayByYearMonth(int year, int month) {

        // month is 1-based here, unlike getYMOneDay; February is handled by getFebDays, which
        // steps back one day from 1 March.
        if (month == 2)
            return getFebDays(year);

        Calendar mycal = Calendar.getInstance();
        // The day is set to 1 before the month, so the lenient Calendar cannot push a current 31st
        // into the month after a 30-day target, which would measure the wrong month. For example,
        // (2023, 4) sets April and returns 30.
        mycal.set(Calendar.DAY_OF_MONTH, 1);
        // 设置年
        mycal.set(Calendar.YEAR, year);
        // 设置月
        mycal.set(Calendar.MONTH, month - 1);
        // 获取某月最大天数
        int lastDay = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);

        return lastDay;
    }

    /**
     * get february days
     */
    public static int getFebDays(int year) {
        // 日历实例
        Calendar cal = Calendar.getInstance();

        // 设置3月1号
        cal.set(year, 2, 1);

        // 获取3月1号的前一天，即二月的最后一天
        cal.add(Calendar.DATE, -1);

        // 返回二月的最后一天(就代表二月最大的对应的天数)
        return cal.get(Calendar.DATE);
    }

    private int getDayOfMonth(Long rangeStart) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(rangeStart));
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the 0-based month, with January as 0, which is why callers add 1 before calling
     * getMaxDayByYearMonth.
     */
    private int getMonthOfYear(Long rangeStart) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(rangeStart));
        return cal.get(Calendar.MONTH);
    }

    /**
     * 判断某一天是否是周六或周日
     */
    public boolean isWeekend(Long time) {

        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(time);

        // Checks the weekday in the default time zone.
        return cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    /**
     * 判断2个date是否是在同一天
     */
    public boolean isSameDay(Date date1, Date date2) {

        // 根据date1的时间创建日历
        Calendar cal1 = Calendar.getInstance();
        // Compares year, month and day in the default zone, ignoring the time of day.
        cal1.setTime(date1);

        // 根据date2的时间创建日历
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        // 年月日相等
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 过滤时分秒留年月日（Long型）
     */
    public long formatDateOnlyYMD(long timeMill) {

        // 创建日历
        Calendar cal = Calendar.getInstance();

        // Truncates to local midnight of the same day, so two results are equal exactly when the
        // timestamps share a local day; callers compare these values as day numbers.
        cal.setTimeInMillis(timeMill);

        cal.set(Calendar.HOUR_OF_DAY, 0);

        cal.set(Calendar.MINUTE, 0);

        cal.set(Calendar.SECOND, 0);

        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * 过滤年和时分秒留月日（Long型）
     */
    public long formatDateOnlyMD(Long timeMill) {

        // Keeps only month and day by formatting as MM-dd and parsing back. Parsing fills the
        // missing year from 1970, so dates sharing month and day in any year compare equal. The
        // lenient parser turns 02-29 into 1 March 1970. A parse failure is printed and yields 0.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        String dataStr = sdf.format(timeMill);
        try {
            return sdf.parse(dataStr).getTime();

        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * 过滤时分秒留年月（Long型）default first day of current month
     */
    public long formatDateOnlyYM(Long timeMill) {

        // 创建日历
        Calendar cal = Calendar.getInstance();
        // Returns local midnight on the first of the month containing timeMill. Both calendars
        // hold the same instant, so copying year and month changes nothing; only the day and time
        // fields are reset.
        cal.setTimeInMillis(timeMill);

        // 过滤后的目标日历
        Calendar target = Calendar.getInstance();
        // 设置过滤目标
        target.setTimeInMillis(timeMill);

        // 根据年月设置年月日
        target.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        target.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        target.set(Calendar.DAY_OF_MONTH, 1);

        target.set(Calendar.HOUR_OF_DAY, 0);
        target.set(Calendar.MINUTE, 0);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);

        return target.getTimeInMillis();

    }

    /**
     * 确保日期确定在同一年的年月日
     */
    public int getFormatTotalDay(Long timeMill) {
        // Day count of the 1970 month-day from formatDateOnlyMD, so dates sharing month and day in
        // different years give the same number.
        return getTotalDay(formatDateOnlyMD(timeMill));
    }

    /**
     * 毫秒时间对应的总天数
     */
    public int getTotalDay(Long timeMill) {
        // Whole days since the epoch, truncated toward zero; the int divisor 86,400,000 does not
        // overflow. A difference of two counts, like diffDay in getWeekUntilEnd, gives the days
        // between them.
        return (int) (timeMill / (1000 * 60 * 60 * 24));
    }

    /**
     * 某个月份共有多少天，2月有闰年的情况
     */
    public int dayDiffOfMonthEnd(Long timeMill) {

        // Length of the month holding timeMill. A February 2024 timestamp gives month 1, then
        // getMaxDayByYearMonth(2024, 2), which is 29.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeMill);

        return getMaxDayByYearMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
    }
}
