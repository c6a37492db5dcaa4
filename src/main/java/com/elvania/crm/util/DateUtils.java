/*
 * Static helpers that turn Dates and epoch-millisecond strings into display strings, parse strings
 * back into Dates, build relative labels such as today, yesterday or minutes ago, and compute
 * calendar ranges such as a month's first and last day or a week's Monday and Sunday. Many methods
 * share the single static formator, calling applyPattern right before each format or parse, so its
 * pattern is whatever the most recent caller set; others build a local SimpleDateFormat. Localized
 * patterns and labels come from app resources through MainApplication's context via getString.
 * Parsing helpers mostly fall back to the current moment rather than throwing, and the
 * relative-label methods compare against the device clock and default time zone at call time.
 */
package com.elvania.crm.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.storage.MainApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
    public static final String     FORMAT_DEFAULT_DATE_2 = "MM/dd/yyyy";
    public static final String     FORMAT_DEFAULT_DATE   = "yyyy-MM-dd";
    public static final String     FORMAT_DEFAULT_TIMESTAMP = "yyyy-MM-dd HH:mm:ss";
    public static final String     FORMAT_TIME           = "HH:mm";
    public static final String     FORMAT_ONLY_MONTH     = "yyyy-MM";
    public static final String     FORMAT_CHINA          = "yyyy年MM月dd日";
    public static final String     FORMAT_TIME_MI        = "yyyy-MM-dd HH:mm";
    /**
     * Shared by the methods that do not create their own formatter; no method relies on a pattern
     * set by an earlier call, because each applies its own first.
     */
    public final static SimpleDateFormat formator =
                    new SimpleDateFormat();

    public static String getDateCN(Date date) {
        String format = null;
        final String DEFAULT_TIMESTAMP_FORMAT_CN = "yyyy-MM-dd HH:mm:ss";
        // The pattern comes from the localized resource, with a plain timestamp pattern used if
        // that lookup yields null; getDateEN does the same with the English resource.
        if ((format = getString(R.string.date_format_timestamp_cn)) == null) {
            format = DEFAULT_TIMESTAMP_FORMAT_CN;
        }
        formator.applyPattern(format);
        return formator.format(date);
    }

    public static String getDateEN(Date date) {
        String format = null;
        final String DEFAULT_TIMESTAMP_FORMAT_CN = "yyyy-MM-dd HH:mm:ss";
        if ((format = getString(R.string.date_format_timestamp_en)) == null) {
            format = DEFAULT_TIMESTAMP_FORMAT_CN;
        }
        formator.applyPattern(format);
        return formator.format(date);
    }

    public static String getDateTimeString(Date date) {
        formator.applyPattern("yyyy-MM-dd HH:mm:ss");
        return formator.format(date);
    }

    public static String getDateString(Date date, String format) {
        formator.applyPattern(format);
        return formator.format(date);
    }

    public static String getTimeString(Date date) {
        formator.applyPattern("HH:mm");
        return formator.format(date);
    }

    /**
     * The date-only pattern makes a successful parse land at 00:00 in the default zone; a null
     * string or a failed parse returns the current moment instead.
     */
    public static Date stringDateToDate(String date) {
        formator.applyPattern("yyyy-MM-dd");
        Date newDate = new Date();
        if (date == null) return newDate;
        try {
            newDate = formator.parse(date);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * Same fallback rule as stringDateToDate, but the string must carry a full "yyyy-MM-dd
     * HH:mm:ss" timestamp.
     */
    public static Date stringDateTimeToDate(String date) {
        formator.applyPattern("yyyy-MM-dd HH:mm:ss");
        Date newDate = new Date();
        if (date == null) return newDate;
        try {
            newDate = formator.parse(date);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * 日期时间
     * 
     * @param time
     * @return
     */
    public static String stringTimeToDate(String time, final String DEFAULT_DATA_FORMAT) {

        // The input is a string of epoch milliseconds, formatted in GMT+8 whatever the device
        // zone, so "0" with "HH:mm" gives "08:00"; an empty string returns "", and non-numeric
        // text makes Long.parseLong throw.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATA_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String timeStr = "";
        if (StringUtils.hasLength(time)) timeStr = sdf.format(new Date(Long.parseLong(time)));
        return timeStr;
    }

    public static String timeToDate(String time, final String DEFAULT_DATA_FORMAT) {

        // Same as stringTimeToDate but formatted in the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATA_FORMAT);
        String timeStr = "";
        if (StringUtils.hasLength(time)) timeStr = sdf.format(new Date(Long.parseLong(time)));
        return timeStr;
    }

    /**
     * The inverse of stringTimeToDate: the text is parsed in GMT+8 and its epoch milliseconds
     * returned as a string, or "0" if parsing fails.
     */
    public static String dateToTime(String date, final String format) {
        String time = "0";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat();
            dateFormat.applyPattern(format);
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            Date date2 = dateFormat.parse(date);
            time = date2.getTime() + "";
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * A successful "HH:mm" parse yields that time of day on the epoch day in the default zone;
     * null, empty or unparseable input returns the current moment.
     */
    public static Date stringTimeToTime(String time) {
        formator.applyPattern("HH:mm");
        Date newDate = new Date();
        if (time == null || time.equals("")) return newDate;
        try {
            newDate = formator.parse(time);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    /**
     * Durations in milliseconds; DAY is 86,400,000, which still fits in an int.
     */
    public static final int HOUR   = 60 * 60 * 1000;
    public static final int MINUTE = 60 * 1000;
    public static final int DAY    = 24 * 60 * 60 * 1000;

    /**
     * 时间格式化
     * 
     * @param date
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String timeFormat(Date date) {
        // The pattern is chosen by calendar distance from today, read in the default zone.
        String format = "", formatEN = null;
        final String DEFAULT_FORMAT_TIME = "HH:mm";
        final String DEFAULT_FORMAT_MONTH_DAY = "MM-dd HH:mm";
        final String DEFAULT_FORMAT_YEAR_MONTH_DAY = "yy-MM-dd HH:mm";
        if (date == null) return null;

        Calendar systemCalendar = Calendar.getInstance(TimeZone.getDefault());
        systemCalendar.setTime(date);
        int year = systemCalendar.get(Calendar.YEAR);
        int month = systemCalendar.get(Calendar.MONTH);
        int day = systemCalendar.get(Calendar.DATE);

        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(new Date());
        int curyear = currentCalendar.get(Calendar.YEAR);
        int curmonth = currentCalendar.get(Calendar.MONTH);
        int curday = currentCalendar.get(Calendar.DATE);

        // The same calendar day shows only the time. The same year with a month up to the current
        // one shows month and day, so a date in February of this year viewed in March gives "MM-dd
        // HH:mm". Later months of this year and all other years get the two-digit-year pattern.
        if (year == curyear && month == curmonth && day == curday) {
            format = DEFAULT_FORMAT_TIME;
        }
        else if (year == curyear && month <= curmonth) {
            format = DEFAULT_FORMAT_MONTH_DAY;
        }
        else {
            format = DEFAULT_FORMAT_YEAR_MONTH_DAY;
        }

        if ((formatEN = getString(R.string.date_format_timestamp_en)) == null) {
            format = formatEN;
        }

        formator.applyPattern(format);
        return formator.format(date);
    }

    /**
     * 当前时间字符串
     * 
     * @return
     */
    public static String getNowCN() {
        return getDateCN(new Date());
    }

    public static String getNowEN() {
        return getDateEN(new Date());
    }

    /**
     * The Calendar starts at now and is only overwritten on a successful parse, so a failed parse
     * returns the current moment.
     */
    public static Date stringToDate(String date) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt = format.parse(date);
            calendar.setTime(dt);
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTime();
    }

    /**
     * message labels include the time of day; conversation labels are shorter and mostly drop it.
     */
    public enum Type {
        message, conversation
    };

    /**
     * 时间戳转字符串
     */
    public static String dateToString(Long date, Type type) {
        return dateToString(new Date(date), type);
    }

    /**
     * Builds a relative label from the calendar fields of the date and of now, both in the default
     * zone, picking one of several formatted resources by how far apart they are and by type.
     */
    public static String dateToString(Date date, Type type) {
        final String DEFAULT_FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
        // 星期数组
        String textWeeks = getString(R.string.date_week_bunch);
        // 获取时区
        TimeZone timeZone = TimeZone.getDefault();
        // Months are shifted to 1–12 here because they are printed directly; each number is
        // zero-padded by hand, since every format argument is either the int itself or "0" plus
        // the int.
        Calendar systemCalendar = Calendar.getInstance(timeZone);
        systemCalendar.setTime(date);
        int year = systemCalendar.get(Calendar.YEAR);
        int month = systemCalendar.get(Calendar.MONTH) + 1;
        int day = systemCalendar.get(Calendar.DATE);
        int hour = systemCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = systemCalendar.get(Calendar.MINUTE);
        int week = systemCalendar.get(Calendar.DAY_OF_WEEK);
        Calendar currentCalendar = Calendar.getInstance(timeZone);
        currentCalendar.setTime(new Date());
        int curyear = currentCalendar.get(Calendar.YEAR);
        int curmonth = currentCalendar.get(Calendar.MONTH) + 1;
        int curday = currentCalendar.get(Calendar.DATE);
        int curweek = currentCalendar.get(Calendar.DAY_OF_WEEK);
        // 输入时间是星期几的文本
        String perWeek = textWeeks.split(",")[week];
        // 输入日期与当前日期之间相差的天数
        int flag = day - curday;
        // The day difference flag is only meaningful within one month, which is why it is checked
        // only under the same year and month.
        if (year == curyear) {
            if (month == curmonth) {
                if (flag == 0) {
                    if (Type.message.equals(type)) {
                        return String.format(getString(R.string.date_msg_today),
                                hour > 9 ? hour : "0" + hour,
                                minute > 9 ? minute : "0" + minute);
                    }
                    else if (Type.conversation.equals(type))
                        return String.format(getString(R.string.date_hour_minute), hour > 9
                                ? hour : "0" + hour, minute > 9 ? minute : "0" + minute);
                }
                else if (flag == -1) {
                    if (Type.message.equals(type))
                        return String.format(getString(R.string.date_msg_yesterday),
                                hour > 9 ? hour : "0" + hour, minute > 9 ? minute : "0" + minute);
                    else if (Type.conversation.equals(type))
                        return getString(R.string.date_yesterday);
                }
                else {
                    // The window covers the current Sunday-to-Saturday week: on a Wednesday
                    // (curweek 4) flag from -3 to 3 passes, so later days of this week also get a
                    // weekday label. Flags 0 and -1 were already taken by the branches above.
                    if ((flag >= (1 - curweek)) && (flag < (8 - curweek))) {
                        if (Type.message.equals(type))
                            return String.format(getString(R.string.date_msg_week), perWeek, hour > 9
                                    ? hour : "0" + hour, minute > 9 ? minute : "0" + minute);
                        else if (Type.conversation.equals(type))
                            return String.format(getString(R.string.date_week), perWeek);
                    }
                    else {
                        // A day in the current month but outside this week is shown as month and
                        // day, with the time added for message.
                        if (Type.message.equals(type))
                            return String.format(getString(R.string.date_month_day_hm),
                                    month > 9 ? month : "0" + month,
                                    day > 9 ? day : "0" + day, hour > 9 ? hour : "0" + hour,
                                    minute > 9 ? minute : "0" + minute);
                        else if (Type.conversation.equals(type))
                            return String.format(getString(R.string.date_month_day),
                                    month > 9 ? month : "0" + month, day > 9 ? day : "0" + day);
                    }
                }
            }
            else {
                // Another month of the current year is treated like the previous branch: month and
                // day, plus the time for message.
                if (Type.message.equals(type))
                    return String.format(getString(R.string.date_month_day_hm), month > 9 ? month
                            : "0" + month, day > 9 ? day : "0" + day, hour > 9 ? hour
                            : "0" + hour, minute > 9 ? minute : "0" + minute);
                else if (Type.conversation.equals(type))
                    return String.format(getString(R.string.date_month_day),
                            month > 9 ? month : "0" + month, day > 9 ? day : "0" + day);
            }
        }

        // 不同年份，按照完整时间显示
        if (Type.conversation.equals(type)) {
            // Dates in other years: the conversation label takes the last two digits of the
            // four-digit year plus padded month and day.
            return String.format(getString(R.string.date_year_month), String.valueOf(year).substring(2, 4),
                    month > 9 ? month : "0" + month, day > 9 ? day : "0" + day);
        }
        // Reached for message dates in other years, and also whenever type matches neither
        // constant, which the nested branches above leave without a return.
        formator.applyPattern(DEFAULT_FORMAT_TIME);
        return formator.format(date);
    }

    /**
     * 根据传入的字符串转换成Date时间,格式为yyyy-MM-dd HH:mm:ss
     * 
     * @param str
     * @return
     */
    public static Date parseToDate(String str) {
        // The string is split on its first and last '-', first space and first and last ':', so
        // single-digit fields are accepted; a missing separator or a non-numeric piece throws and
        // the method returns null. Milliseconds are not set and stay those of the current time in
        // the fresh Calendar.
        if (str != null) {
            try {
                int year = Integer.valueOf(str.substring(0, str.indexOf("-"))).intValue();
                int month =
                                Integer.valueOf(str.substring(str.indexOf("-") + 1,
                                        str.lastIndexOf("-"))).intValue();
                int day =
                                Integer.valueOf(str.substring(str.lastIndexOf("-") + 1,
                                        str.indexOf(" "))).intValue();
                int hour =
                                Integer.valueOf(str.substring(str.indexOf(" ") + 1,
                                        str.indexOf(":"))).intValue();
                int min =
                                Integer.valueOf(str.substring(str.indexOf(":") + 1,
                                        str.lastIndexOf(":"))).intValue();
                int second =
                                Integer.valueOf(str.substring(str.lastIndexOf(":") + 1,
                                        str.length())).intValue();
                Calendar cld = Calendar.getInstance();
                cld.set(year, month - 1, day, hour, min, second);

                return cld.getTime();
            }
            catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 传入的是创建日期，得出当前时间与该日期的差，判断单位是天，还是小时，还是分，如果小于一分，显示为“现在”
     * 
     * @param date
     * @return 返回String
     */
    public static String getDateStr(Date date) {

        // The largest whole unit that is at least 1 wins, and integer division truncates: a gap of
        // 5,400,000 ms gives day 0 and hour 1, so the hours label with 1. Gaps under a minute and
        // dates in the future both give the "now" label.
        if (date == null) return "";

        Date now = new Date();
        long diff = now.getTime() - date.getTime();

        if (diff < 0) {

            return getString(R.string.date_time_span_now);
        }
        else {

            long day = diff / DAY;
            if (day < 1) {
                long hour = diff / HOUR;

                if (hour < 1) {

                    long minute = diff / MINUTE;
                    if (minute < 1) {// 小于1分钟，算作“现在”

                        return getString(R.string.date_time_span_now);
                    }
                    else {
                        return String.format(getString(R.string.date_time_span_minutes), minute);
                    }
                }
                else {
                    return String.format(getString(R.string.date_time_span_hours), hour);
                }
            }
            else {
                return String.format(getString(R.string.date_time_span_days), day);
            }
        }
    }

    /**
     * The parsed date is midnight, so any date before today is at least one whole day behind now
     * and yields an overdue label with the day count; today, future dates and unparseable text
     * return null.
     */
    public static String getDateStr2(String date) {
        if (date == null) return null;
        try {
            SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date fDate = dFormat.parse(date);
            Date now = new Date();
            Long l = now.getTime() - fDate.getTime();
            Long day = l / (24 * 60 * 60 * 1000);
            if (day > 0) return "逾期" + Math.abs(day) + "天";
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Round-tripping both dates through "yyyy-MM-dd" strips the time of day, so the result counts
     * calendar days and is positive when bdate is later. Null input or a failure returns -1.
     */
    public static int daysBetween(Date smdate, Date bdate) {
        if (smdate == null || bdate == null) return -1;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            smdate = sdf.parse(sdf.format(smdate));
            bdate = sdf.parse(sdf.format(bdate));
            Calendar cal = Calendar.getInstance();
            cal.setTime(smdate);
            long time1 = cal.getTimeInMillis();
            cal.setTime(bdate);
            long time2 = cal.getTimeInMillis();
            long between_days = (time2 - time1) / (1000 * 3600 * 24);
            return Integer.parseInt(String.valueOf(between_days));

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * daysBetween(date, now) is 0 for today and 1 for yesterday; any other value, including future
     * dates, falls through to the month-and-day pattern.
     */
    public static String getDay(Date date) {
        if (date == null) return null;
        Date now = new Date();

        int flag = daysBetween(date, now);
        if (flag == 0) {
            return "今天";
        }
        else if (flag == 1) {
            return "昨天";
        }
        else {
            if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth()) {
                formator.applyPattern("MM月dd日");
                return formator.format(date);
            }
            else {
                formator.applyPattern("MM月dd日");
                return formator.format(date);
            }
        }
    }

    /**
     * Today shows just the time, the previous two days show a day word plus the time, older dates
     * in the same year show month, day and time, and other years add the year. Date.getYear counts
     * from 1900, which does not matter since only equality is tested.
     */
    public static String getDateStr3(Date date) {
        if (date == null) return null;
        Date now = new Date();

        int flag = daysBetween(date, now);
        if (flag == 0) {
            return getTime(date);
        }
        else if (flag == 1) {
            return "昨天" + getTime(date);
        }
        else if (flag == 2) {
            return "前天" + getTime(date);
        }
        else {
            if (date.getYear() == now.getYear()) {
                formator.applyPattern("MM月dd日 HH:mm");
                return formator.format(date);
            }
            else {
                formator.applyPattern("yyyy年MM月dd日 HH:mm");
                return formator.format(date);
            }
        }
    }

    public static String getTime(Date date) {
        formator.applyPattern("HH:mm");
        return formator.format(date);
    }

    /**
     * Unlike the Date overload, this returns today's date as "yyyy-MM-dd", not a time.
     */
    public static String getTime() {
        formator.applyPattern("yyyy-MM-dd");
        return formator.format(new Date());
    }

    /**
     * 获取当前时间
     * 
     * @return
     */
    public static String getCurrentDate() {

        return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
    }

    /**
     * 获取指定层级月份
     * 
     * @return
     */
    public static List<String> getLevelMonths(int level) {
        // Returns 2*level+1 "yyyy-MM" strings centred on the current month, oldest first: level 1
        // gives previous, current and next month, level 0 gives only the current one.
        List<String> result = new ArrayList<String>();
        int size = level * 2 + 1;

        for (int i = 0; i < size; i++) {
            int j = i - level;
            result.add(getOnlyMonth(j));
        }
        return result;
    }

    /**
     * 根据指定周上一周，下一周，返回周一日期，周星期
     * 
     * @param level 前后各取的周数
     * @param split 周一与周日之间的分隔符
     * @return
     */
    public static List<String> getMondaySundayOfWeeks(int level, String split) {
        // Uses the same centred window as getLevelMonths but over weeks; each entry is that week's
        // Monday, then split, then its Sunday.
        List<String> result = new ArrayList<String>();
        int size = level * 2 + 1;

        for (int i = 0; i < size; i++) {
            int j = i - level;
            String result1 = getMondayOfWeek(j) + split + getSundayOfWeek(j);
            result.add(result1);
        }
        return result;
    }

    /**
     *获取月第一天日期
     * 
     * @param int flag
     * @return
     */
    public static String getFirstDayOfMonth(int flag) {
        // The month is shifted before the day is set, so flag -1 gives the first day of the
        // previous month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, flag);
        c.set(Calendar.DATE, 1);
        SimpleDateFormat dateformator = new SimpleDateFormat("yyyy-MM-dd");
        return dateformator.format(c.getTime());
    }

    /**
     *获取月最后一天日期
     * 
     * @param int flag
     * @return
     */
    public static String getLastDayOfMonth(int flag) {
        Calendar cc = Calendar.getInstance();
        cc.add(Calendar.MONTH, flag);
        // The day is pinned to the actual last day of the shifted month, e.g. 28 or 29 when the
        // shift lands in February.
        cc.set(Calendar.DATE, cc.getActualMaximum(Calendar.DATE));
        SimpleDateFormat dateformator = new SimpleDateFormat("yyyy-MM-dd");
        return dateformator.format(cc.getTime());
    }

    public static String getOnlyMonth(int flag) {

        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, flag);
        c.set(Calendar.DATE, 1);
        SimpleDateFormat dateformator = new SimpleDateFormat("yyyy-MM");
        return dateformator.format(c.getTime());
    }

    /**
     * 获取指定周一
     * 
     * @param flag 周
     * @return
     */
    public static String getMondayOfWeek(int flag) {
        // today + getMondayPlus() is this week's Monday (on a Sunday, the preceding Monday), and
        // flag*7 moves that by whole weeks in either direction.
        int mondayPlus = getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.add(GregorianCalendar.DATE, mondayPlus + flag * 7);
        Date monday = currentDate.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(monday);
    }

    /**
     * 获取指定周星期天
     * 
     * @param int flag
     * @return String
     */
    public static String getSundayOfWeek(int flag) {
        int mondayPlus = getMondayPlus();
        GregorianCalendar currentDate = new GregorianCalendar();
        // Adding 6 days to that Monday gives the Sunday ending the same week.
        currentDate.add(GregorianCalendar.DATE, mondayPlus + flag * 7 + 6);
        Date monday = currentDate.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(monday);
    }

    /**
     * Returns the day offset from today to this week's Monday, treating Monday as the first day.
     * On Wednesday dayOfWeek is 3, giving -2. On Sunday dayOfWeek is taken as 7, giving -6, the
     * preceding Monday.
     */
    private static int getMondayPlus() {
        Calendar cd = Calendar.getInstance();
        // 获得今天是一周的第几天，星期日是第一天，星期一是第二天......
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1; // 因为按中国礼拜一作为第一天所以这里减1
        if (dayOfWeek == 0) dayOfWeek = 7;
        if (dayOfWeek == 1) {
            return 0;
        }
        else {
            return 1 - dayOfWeek;
        }
    }

    /**
     * 格式化时间
     * 
     * @param second
     * @return
     */
    public static String getFormatTime(int second) {
        // The count is split into hours, minutes and seconds, and leading zero units are dropped:
        // 3725 gives 1, 2 and 5 with all three markers, while 125 gives only minutes and seconds.
        // Once hours are present the minutes appear even when zero.
        StringBuilder sb = new StringBuilder();
        int hour = second / 3600;
        int minute = second % 3600 / 60;
        int sec = second % 60;
        if (hour > 0) {
            sb.append(hour).append("时").append(minute).append("分").append(sec).append("秒");
        }
        else {
            if (minute > 0) {
                sb.append(minute).append("分").append(sec).append("秒");
            }
            else {
                sb.append(sec).append("秒");
            }
        }
        return sb.toString();
    }

    /**
     * 格式化时间
     * 
     * @param second 毫秒数
     * @return
     */
    public static String getFormatTime(long second) {
        // The argument is in milliseconds; it is truncated to whole seconds and narrowed to int.
        return getFormatTime((int) (second / 1000));
    }

    /**
     * The number is split by 60 into an hour-labelled and a minute-labelled part, each omitted
     * when zero: "125" gives 2 and 5, and "0" gives an empty string. Non-numeric text makes
     * parseInt throw.
     */
    public static String getFormatTime(String secondStr) {
        if (!StringUtils.hasLength(secondStr)) return "";
        int sec = Integer.parseInt(secondStr);
        StringBuilder sb = new StringBuilder();
        int hor = sec / 60;
        int min = sec % 60;
        if (0 < hor) {
            sb.append(hor + "时");
        }
        if (0 < min) {
            sb.append(min + "分");
        }
        return sb.toString();
    }

    /**
     * Relies on MainApplication.getInstance() already holding a context when the helper is called.
     */
    private static String getString(int currentTimeStringId) {
        Resources resources = MainApplication.getInstance().getContext().getResources();
        return resources.getString(currentTimeStringId);
    }

    public static String convert2String(long time, String pattern) {
        String str = "";
        // Zero and negative values count as unset and give an empty string.
        if (time > 0) {
            Date date = new Date(time);
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            str = format.format(date);
        }
        return str;
    }

    /**
     * 根据指定字符串得到周几
     * 
     * @param dateStr
     */
    public static String getWeekday(String dateStr) {

        if (!StringUtils.hasLength(dateStr)) return "";
        String dates = "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf = new SimpleDateFormat("E");
        Date date = null;
        try {
            date = format.parse(dateStr);
        }
        catch (ParseException e) {
            e.printStackTrace();
            return dates;
        }
        // "E" gives the locale's short weekday name; only its last character is kept and prefixed
        // with the resource text. A one-character name is returned unchanged, and an unparseable
        // date gives "".
        dates = sdf.format(date);
        if (StringUtils.hasLength(dates) && dates.length() > 1) {
            String weekStr = dates.substring(dates.length() - 1, dates.length());
            String str = MainApplication.getInstance().getResources().getString(R.string.attendance_week);
            dates = str + weekStr;
        }

        return dates;
    }

    /**
     * 时间是否是今天
     * 
     * @param time
     * @return
     */
    public static boolean isToday(long time) {
        long now = System.currentTimeMillis();
        long delt = time - now;
        // give one day margin
        delt += (now + TimeZone.getDefault().getOffset(now)) % DAY;
        return delt >= 0 && delt <= DAY;
    }
}
