/*
 * Tests CalendarUtil's add, check and delete calls under Robolectric against an in-memory calendar
 * provider registered under the system calendar authority, with calendar permissions granted. Each
 * call reports to the page callback, and every response is parsed as JSON and appended to answers
 * in call order, so each test reads its results by call position. Tests that need existing rows
 * insert them straight through the provider, and row counts are read back the same way.
 */
package com.fc.zhuanke.webview.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import com.fc.zhuanke.model.tagCalendarData;
import com.fc.zhuanke.webview.dsbridge.JsCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Calendar reminders through the system calendar provider, as the page's bridge calls ask for them. */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

    /** The device's calendar provider: one SQLite table per path (calendars, events, reminders). */
    public static class CalendarProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A database created with a null path lives only in memory, and setUp registers a new
            // provider before every test, so each test starts with empty tables.
            db = SQLiteDatabase.create(null);
            // The column names match the CalendarContract constants, so values put under those
            // keys, such as CALENDAR_ACCESS_LEVEL or DTSTART, land in these columns; untyped
            // columns take whatever value SQLite is given.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName, visible, calendar_color, calendar_access_level INTEGER, sync_events, calendar_timezone, ownerAccount, canOrganizerRespond)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, title, description, calendar_id, dtstart INTEGER, dtend INTEGER, duration, rrule, hasAlarm, selfAttendeeStatus, allDay, eventTimezone)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes, method)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The table is the URI's first path segment, for example "events" in the events
            // content URI; the authority and any further segments are not used.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the request URI; callers such as
            // readOnlyCalendarTakesNoEvents read it back with ContentUris.parseId.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private Activity activity;
    private CalendarProvider provider;
    /**
     * One entry per respond call, in order: answers.get(n) is the reply to the n-th CalendarUtil
     * call in a test.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    private final JsCallback<String> page = new JsCallback<String>() {
        @Override
        public void respond(String data) {
            try {
                answers.add(new JSONObject(data));
            } catch (Exception e) {
                // A reply that is not valid JSON fails the test and shows the raw text.
                throw new AssertionError(data);
            }
        }

        @Override
        public void onProgress(String data) {
        }
    };

    @Before
    public void setUp() {
        // Registering under CalendarContract.AUTHORITY makes the calendar content URIs resolve to
        // this provider for the application's resolver.
        provider = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Times are in seconds; the end is 600 seconds (ten minutes) after the start, and remind is
     * the reminder lead time in minutes.
     */
    private static tagCalendarData.tagCalendarItem item(String title, long start, int remind) {
        tagCalendarData.tagCalendarItem item = new tagCalendarData.tagCalendarItem();
        item.title = title;
        item.desc = "打开应用签到";
        item.startTime = start;
        item.endTime = start + 600;
        item.remindMinutes = remind;
        return item;
    }

    private int count(String table) {
        // The authority "x" doesn't matter because the provider is queried directly and only the
        // path segment selects the table.
        try (Cursor c = provider.query(Uri.parse("content://x/" + table), null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void addFindAndDeleteReminders() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        tagCalendarData data = new tagCalendarData();
        data.titleKey = "每日签到";
        // The second item starts one day later (86400 seconds) and has a lead time of 0.
        data.calendarData = Arrays.asList(item("每日签到 第1天", now, 5), item("每日签到 第2天", now + 86400, 0));
        CalendarUtil.addCalendarEvents(activity, data, page);
        assertEquals(1, answers.get(0).getInt("result"));
        assertEquals(2, count("events"));
        // only the item with a lead time gets a reminder
        assertEquals(1, count("reminders"));

        // an exact match (title, description and times) is found and reported
        CalendarUtil.checkCalendarEvents(activity, item("每日签到 第1天", now, 0), page);
        JSONObject found = answers.get(1);
        assertEquals(1, found.getInt("result"));
        assertEquals(now, found.getJSONArray("data").getJSONObject(0).getLong("startTime"));
        // The start is one second off the stored event, so no exact match exists and the result is
        // -3.
        CalendarUtil.checkCalendarEvents(activity, item("每日签到 第1天", now + 1, 0), page);
        assertEquals(-3, answers.get(2).getInt("result"));

        // deleting by title key within 1 day removes today's event and its reminder only
        CalendarUtil.deleteCalendarEvents(activity, "每日签到", 1, page);
        // Index 3 is the fourth call's reply; only the event at now falls within one day, so the
        // one at now + 86400 remains.
        assertEquals(1, answers.get(3).getInt("result"));
        assertEquals(1, count("events"));
        assertEquals(0, count("reminders"));
    }

    @Test
    public void recurringEventWithoutEndIsFound() throws Exception {
        ContentValues daily = new ContentValues();
        daily.put(CalendarContract.Events.TITLE, "每日签到");
        daily.put(CalendarContract.Events.DESCRIPTION, "打开应用签到");
        // The stored start is in milliseconds, and the event has a recurrence rule and duration
        // but no end time.
        daily.put(CalendarContract.Events.DTSTART, 1700000000000L);
        daily.put(CalendarContract.Events.RRULE, "FREQ=DAILY");
        daily.put(CalendarContract.Events.DURATION, "PT10M");
        provider.insert(CalendarContract.Events.CONTENT_URI, daily);
        // without a start time every event of that title and description is listed
        CalendarUtil.checkCalendarEvents(activity, item("每日签到", 0, 0), page);
        JSONObject found = answers.get(0).getJSONArray("data").getJSONObject(0);
        // The reported start is in seconds: 1700000000000 ms / 1000 = 1700000000, and the missing
        // end is reported as 0.
        assertEquals(1700000000L, found.getLong("startTime"));
        assertEquals(0, found.getLong("endTime"));
    }

    @Test
    public void readOnlyCalendarTakesNoEvents() throws Exception {
        ContentValues holidays = new ContentValues();
        holidays.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "节假日");
        holidays.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_READ);
        // This calendar only grants read access, and its new row id is kept for comparison.
        long readOnly = ContentUris.parseId(provider.insert(CalendarContract.Calendars.CONTENT_URI, holidays));
        tagCalendarData data = new tagCalendarData();
        data.calendarData = Arrays.asList(item("提醒", System.currentTimeMillis() / 1000, 5));
        CalendarUtil.addCalendarEvents(activity, data, page);
        // The add still succeeds even though the only pre-existing calendar is read-only.
        assertEquals(1, answers.get(0).getInt("result"));
        try (Cursor c = provider.query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            // The first stored event must belong to some calendar other than the read-only one.
            assertNotEquals(readOnly, c.getLong(c.getColumnIndexOrThrow(CalendarContract.Events.CALENDAR_ID)));
        }
    }

    @Test
    public void emptyTitleKeyDeletesNothing() throws Exception {
        tagCalendarData data = new tagCalendarData();
        data.calendarData = Arrays.asList(item("提醒", System.currentTimeMillis() / 1000, 5));
        CalendarUtil.addCalendarEvents(activity, data, page);
        // An empty title key with a range of 0 days yields -1, and the earlier event is left in
        // place.
        CalendarUtil.deleteCalendarEvents(activity, "", 0, page);
        assertEquals(-1, answers.get(1).getInt("result"));
        assertEquals(1, count("events"));
    }
}
