/*
 * Writes events and reminders into the device calendar through the Android calendar content
 * provider. addCalendarEvent attaches the event to the first calendar the provider returns and,
 * when an alarm is wanted, calls addCalendarAlarm with the new event id. getLongTimes turns a
 * "yyyy/MM/dd HH:mm" string into epoch milliseconds.
 */
package com.elvania.crm.activity.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.elvania.crm.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class SyncCalendarManager {
    public static final String calanderURL = "content://com.android.calendar/calendars";
    public static final String calanderEventURL = "content://com.android.calendar/events";
    public static final String calanderRemiderURL = "content://com.android.calendar/reminders";

    /**
     * @param title
     *            日程名称
     * @param beginTime
     *            起始时间
     * @param endTime
     *            结束时间
     * @param allDay
     *            是否全天事件
     * @param hasAlarm
     *            是否提醒
     * @param alarmMinutes
     *            提前提醒时间(分钟)
     */
    public static long addCalendarEvent(Context context, String title, String beginTime, String endTime, boolean allDay,
            boolean hasAlarm, Long alarmMinutes) {
        String calId = "";
        ContentValues event = new ContentValues();

        // The calendar query runs before the begin-time check. When no calendar row exists, calId
        // stays empty and is still written into the event.
        Cursor userCursor = context.getContentResolver().query(Uri.parse(calanderURL), null, null, null, null);
        if (userCursor.getCount() > 0) {// 获取手机账户
            userCursor.moveToFirst();
            // 账户id
            calId = userCursor.getString(userCursor.getColumnIndex(CalendarContract.Calendars._ID));
        }
        userCursor.close();

        // An empty or null begin time returns -1 before anything is inserted.
        if (!StringUtils.hasLength(beginTime)) { // 如果没有设置起始时间,则直接返回 -1
            return -1;
        }
        if (StringUtils.hasLength(endTime)) {// 其次设置结束时间
            event.put(CalendarContract.Events.DTEND, endTime);
        }
        if (allDay) { // 设置为全天事件
            event.put(CalendarContract.Events.ALL_DAY, 1);
        }
        event.put(CalendarContract.Events.CALENDAR_ID, calId);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID()); // 时区

        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DTSTART, beginTime);
        // 如果是true, 则进行提醒
        event.put(CalendarContract.Events.HAS_ALARM, hasAlarm ? 1 : 0);

        // 添加事件
        Uri newEvent = context.getContentResolver().insert(Uri.parse(calanderEventURL), event);
        // A null insert result is reported as -1, the same value used for a missing begin time.
        if (newEvent == null) {
            return -1;
        }

        // 返回Event id
        long id = Long.parseLong(newEvent.getLastPathSegment());

        // The reminder row is added only after the event exists, because it needs the event id;
        // alarmMinutes is used only on this path.
        if (hasAlarm) {
            addCalendarAlarm(context, id, alarmMinutes);
        }
        return id;
    }

    /**
     * @return 提醒的 id
     */
    public static long addCalendarAlarm(Context context, long eventId, Long minutes) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.MINUTES, minutes);
        Uri uri = context.getContentResolver().insert(Uri.parse(calanderRemiderURL), values);
        return Long.parseLong(uri.getLastPathSegment());
    }

    public static long getLongTimes(String str) {
        long dates = 0;

        // The pattern is parsed in the device's default time zone. A string that fails to parse,
        // for example "abc", prints the stack trace and returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        try {
            Date d = sdf.parse(str);
            dates = d.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dates;
    }
}
