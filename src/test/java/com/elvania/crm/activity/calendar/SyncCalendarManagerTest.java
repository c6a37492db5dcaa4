/*
 * Tests how SyncCalendarManager writes an event and its reminder into the device calendar, and how
 * it parses time text. A ContentProvider registered under the calendar authority answers every
 * query with calendar 3 and records each insert in one of two static lists. setUp empties both
 * lists before each test so rows never carry over between tests.
 */
package com.elvania.crm.activity.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Copying a schedule into the device calendar (the calendar provider is a recording one). */
@RunWith(RobolectricTestRunner.class)
public class SyncCalendarManagerTest {

    /**
     * Static, because Robolectric creates the provider itself and the tests can reach its records
     * only through these lists.
     */
    static final List<ContentValues> events = new ArrayList<>();
    static final List<ContentValues> reminders = new ArrayList<>();

    public static class CalendarProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query gets a single row whose _ID is "3", whatever the uri or selection.
            MatrixCursor c = new MatrixCursor(new String[] {CalendarContract.Calendars._ID});
            c.addRow(new Object[] {"3"});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Uris whose path contains "reminders" are recorded as reminders; every other insert
            // counts as an event.
            List<ContentValues> rows = uri.getPath().contains("reminders") ? reminders : events;
            rows.add(values);
            // The returned id is 40 plus the list's size after the add, so the first event and the
            // first reminder both get 41.
            return ContentUris.withAppendedId(uri, 40 + rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        events.clear();
        reminders.clear();
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    @Test
    public void eventGoesIntoTheFirstCalendarWithItsReminder() {
        long id = SyncCalendarManager.addCalendarEvent(RuntimeEnvironment.getApplication(), "开会",
                "1000", "5000", false, true, 15L);
        // 41 comes from the first event insert: 40 + 1.
        assertEquals(41, id);
        ContentValues event = events.get(0);
        assertEquals("3", event.getAsString(CalendarContract.Events.CALENDAR_ID));
        assertEquals("开会", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals("1000", event.getAsString(CalendarContract.Events.DTSTART));
        assertEquals("5000", event.getAsString(CalendarContract.Events.DTEND));
        assertEquals(1, (int) event.getAsInteger(CalendarContract.Events.HAS_ALARM));
        // The reminder points at the id the event insert returned.
        assertEquals(41L, (long) reminders.get(0).getAsLong(CalendarContract.Reminders.EVENT_ID));
        assertEquals(15L, (long) reminders.get(0).getAsLong(CalendarContract.Reminders.MINUTES));
    }

    @Test
    public void noStartMeansNothingIsWritten() {
        assertEquals(-1, SyncCalendarManager.addCalendarEvent(RuntimeEnvironment.getApplication(), "开会",
                "", "5000", true, true, 15L));
        assertTrue(events.isEmpty() && reminders.isEmpty());
    }

    @Test
    public void timesParseAsLocalMinutesAndBadTextAsZero() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // clear zeroes the seconds and milliseconds, so the expected value is the exact local
        // minute.
        c.clear();
        c.set(2026, java.util.Calendar.DECEMBER, 17, 9, 30);
        assertEquals(c.getTimeInMillis(), SyncCalendarManager.getLongTimes("2026/12/17 09:30"));
        // Text in another format gives 0 rather than an exception.
        assertEquals(0, SyncCalendarManager.getLongTimes("17.12.2026"));
    }
}
