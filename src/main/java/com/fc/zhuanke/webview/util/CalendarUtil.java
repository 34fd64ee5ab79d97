/*
 * Lets a web page add, look up and delete events in the device calendar through the
 * CalendarContract content provider, reporting a numeric result back as JSON. Each public entry
 * stores its inputs in static fields, checks both calendar permissions, requests them if either is
 * missing, and then runs the same provider work either at once or from the granted callback.
 * Adding goes through insertEvents, which resolves or creates a writable calendar with
 * ensureCalendar and then inserts each item with insertEvent. Lookup goes through findEvent into
 * queryMatchingEvents, which leaves its matches in the static queriedItems for checkCalendarEvents
 * to turn into JSON. Deletion selects events by the stored titleKey and an optional day window
 * from getDayRange, removing each event's reminders before the event row.
 */
package com.fc.zhuanke.webview.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.fc.zhuanke.model.tagCalendarData;
import com.fc.zhuanke.webview.dsbridge.JsCallback;

import app.permission.PermissionCallback;
import app.permission.PermissionHelper;
import app.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each entry call overwrites the static callback (and titleKey, deleteDays if given), so the
 * permission callbacks read whatever the latest call stored. The page receives {"result":n}: 1
 * success, 0 missing input, -1 no calendar or no key, -2 and -3 provider insert or query failure,
 * -4 permission denied.
 */
public class CalendarUtil {
    /**
     * Each response gets this null check, but the text itself is sent to the jsCallback captured
     * by that call's own code path.
     */
    private static JsCallback<String> callback;
    /**
     * Used as a substring inside a LIKE pattern, and only deleteMatchingEvents reads it.
     */
    private static String titleKey; //记录要删除的事件key
    /**
     * Only deleteCalendarEvents sets this; a value of 0 or below means deletion has no date
     * window.
     */
    private static int deleteDays;

    /**
     * 插入多个事件
     */
    private static int insertEvents(Context context, tagCalendarData bean) {
        // One calendar id is resolved before the loop and reused for every item in the list.
        int calendarId = ensureCalendar(context);
        if (calendarId == -1) {
            return -1;
        }
        if(bean.calendarData != null && bean.calendarData.size() > 0){
            // Items are inserted in list order and the loop stops at the first failure, leaving
            // earlier inserts in place; e.g. if the third of five items has an empty title, two
            // events stay and 0 is returned.
            for (tagCalendarData.tagCalendarItem event:bean.calendarData) {
                if (TextUtils.isEmpty(event.title)) {
                    return 0;
                }
                int result = insertEvent(context, event, calendarId);
                if (result != 1) {
                    return result;
                }
            }
        } else {
            // A null or empty list gives 0, but ensureCalendar has already run and may have
            // created a calendar.
            return 0;
        }
        return 1;
    }

    /**
     * 创建本地日历账户
     *
     * @return 新账户id，失败返回-1
     */
    public static long createLocalCalendar(Context context) {

        TimeZone timeZone = TimeZone.getDefault();

        ContentValues value = new ContentValues();

        //账户名称
        value.put(CalendarContract.Calendars.NAME, "sampleapp");

        // This account name must match the one in the sync-adapter URI below, because the provider
        // ties the new calendar row to that account.
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, "sampleapp.example");

        //账户类型
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);

        //账户显示名称
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "示例应用");

        // VISIBLE 1 shows the calendar's events in calendar apps, and SYNC_EVENTS 1 keeps them
        // stored on the device.
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        //日历的颜色
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF0000FF);
        // Owner access is at or above contributor level, so queryCalendarId's filter finds this
        // row after it is created.
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

        //时区
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());

        //拥有者账户
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, "sampleapp.example");
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        // The provider accepts inserts into the Calendars table only from a sync adapter, so the
        // URI carries CALLER_IS_SYNCADAPTER together with an account name and type.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "sampleapp.example")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.sampleapp")
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        // parseId reads the numeric id at the end of the returned row URI.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    public static void addCalendarEvents(Activity activity, tagCalendarData bean, JsCallback<String> jsCallback) {
        callback = jsCallback;
        // Nothing on the insert path reads this value.
        titleKey = bean.titleKey;
        // If either permission is missing, both are requested together.
        if (!PermissionHelper.hasPermission(activity, Manifest.permission.WRITE_CALENDAR) ||
                !PermissionHelper.hasPermission(activity, Manifest.permission.READ_CALENDAR)) {
            PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    int result = insertEvents(activity.getApplicationContext(), bean);
                    if (callback != null) {
                        jsCallback.respond("{\"result\":" + result + "}");
                    }
                }

                @Override
                public void onDenied(List<String> deniedPermissions, boolean neverAskAgainChecked) {
                    if (callback != null) {
                        jsCallback.respond("{\"result\":-4}");
                    }
                }
            });
        } else {
            // With both permissions already granted, the insert runs synchronously and the page
            // gets its answer before this method returns.
            int result = insertEvents(activity.getApplicationContext(), bean);
            if (callback != null) {
                jsCallback.respond("{\"result\":" + result + "}");
            }
        }
    }

    /**
     * 插入一个事件
     *
     * @param calendarId 日历账户id
     */
    private static int insertEvent(Context context, tagCalendarData.tagCalendarItem bean, long calendarId) {
        LogUtils.info("tag", "alID:" + calendarId);
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, bean.title);
        event.put(CalendarContract.Events.DESCRIPTION, bean.desc);
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        // The page sends seconds and the provider stores milliseconds, so 1700000000 becomes
        // 1700000000000.
        event.put(CalendarContract.Events.DTSTART, bean.startTime*1000);
        event.put(CalendarContract.Events.DTEND, bean.endTime*1000);
        // This flag is set even when no reminder row follows because remindMinutes is 0.
        event.put(CalendarContract.Events.HAS_ALARM, 1);//设置有闹钟(即事件提醒)
        // A value of 1 is ATTENDEE_STATUS_ACCEPTED.
        event.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, 1);
        event.put(CalendarContract.Events.ALL_DAY, 0);// 0 for false, 1 for true
        // The provider requires EVENT_TIMEZONE on every event insert.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            return -2;
        }
        // By this point the event row already exists, so a result of -3 leaves the event in the
        // calendar without its reminder.
        if (bean.remindMinutes > 0) {
            // 事件提醒的设定
            ContentValues values = new ContentValues();
            // The reminder is linked through the new event's id, which is parsed from the URI that
            // insert returned.
            values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
            //minutes表示提醒提前的分钟数
            values.put(CalendarContract.Reminders.MINUTES, bean.remindMinutes);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

            Uri reminderUri = context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
            if (reminderUri == null) {
                return -3;
            }
        }
        return 1;
    }

    /**
     * Holds the results of the last queryMatchingEvents call. checkCalendarEvents reads it right after
     * findEvent, and every query that gets a cursor replaces it.
     */
    private static List<tagCalendarData.tagCalendarItem> queriedItems;

    private static int findEvent(Context context, tagCalendarData.tagCalendarItem bean) {
        // queriedItems is filled as a side effect of this call, so callers must read it right
        // after the call returns.
        return queryMatchingEvents(context, bean);
    }

    /**
     * 检查是否有已存在的账户，存在则返回账户id，不存在则创建，创建失败返回-1
     */
    private static int ensureCalendar(Context context) {
        // Uses the first calendar the user may add events to, whatever its account. After creating
        // a local calendar it queries again rather than using the returned id, so the first such
        // row is returned in that case too.
        int result = queryCalendarId(context);
        if (result >= 0) {
            return result;
        } else {
            // This is reached only when no calendar with contributor access exists.
            long id = createLocalCalendar(context);
            if (id >= 0) {
                return queryCalendarId(context);
            } else {
                return -1;
            }
        }
    }

    /**
     * 获取账户id
     */
    private static int queryCalendarId(Context context) {
        // Returns the _ID of the first calendar row with at least contributor access (read-only
        // and subscribed calendars take no events), or -1 when there is no cursor, no such row or
        // no _ID column.
        Cursor userCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null,
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        if (userCursor == null)//查询返回空值
        {
            return -1;
        }
        int result = -1;
        try {
            int count = userCursor.getCount();
            //存在现有账户，取第一个账户的id返回

            if (count > 0) {
                // The row count is already known to be positive, so moving to the first row
                // succeeds.
                userCursor.moveToFirst();

                int columnId = userCursor.getColumnIndex(CalendarContract.Calendars._ID);
                if (columnId > -1) {
                    result = userCursor.getInt(columnId);
                }
            }
        } finally {
            userCursor.close();
        }
        return result;
    }

    /**
     * Unlike the other two entry points, this one leaves titleKey and deleteDays unchanged.
     */
    public static void checkCalendarEvents(Activity activity, tagCalendarData.tagCalendarItem bean, JsCallback<String> jsCallback){
        callback = jsCallback;
        if (!PermissionHelper.hasPermission(activity, Manifest.permission.WRITE_CALENDAR) ||
                !PermissionHelper.hasPermission(activity, Manifest.permission.READ_CALENDAR)) {
            PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    int result = findEvent(activity.getApplicationContext(), bean);
                    if (callback != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The "data" array is added only for result 1; any other result sends
                            // just the code, e.g. {"result":-3}.
                            if (result == 1) {
                                if (queriedItems != null && queriedItems.size() > 0) {
                                    JSONArray dataArray = new JSONArray();
                                    JSONObject tmpData;
                                    for (tagCalendarData.tagCalendarItem event : queriedItems) {
                                        tmpData = new JSONObject();
                                        tmpData.put("title", event.title);
                                        tmpData.put("desc", event.desc);
                                        // These values are in seconds, converted the same way as
                                        // in queryMatchingEvents.
                                        tmpData.put("startTime", event.startTime);
                                        tmpData.put("endTime", event.endTime);
                                        dataArray.put(tmpData);
                                    }
                                    jsonObject.put("data", dataArray);
                                }
                            }
                            jsonObject.put("result", result);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        jsCallback.respond(jsonObject.toString());
                    }
                }

                @Override
                public void onDenied(List<String> deniedPermissions, boolean neverAskAgainChecked) {
                    if (callback != null) {
                        jsCallback.respond("{\"result\":-4}");
                    }
                }
            });
        } else {
            // This path builds the same JSON as the granted callback above.
            int result = findEvent(activity.getApplicationContext(), bean);
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    if (result == 1) {
                        if (queriedItems != null && queriedItems.size() > 0) {
                            JSONArray dataArray = new JSONArray();
                            JSONObject tmpData;
                            for (tagCalendarData.tagCalendarItem event : queriedItems) {
                                tmpData = new JSONObject();
                                tmpData.put("title", event.title);
                                tmpData.put("desc", event.desc);
                                tmpData.put("startTime", event.startTime);
                                tmpData.put("endTime", event.endTime);
                                dataArray.put(tmpData);
                            }
                            jsonObject.put("data", dataArray);
                        }
                    }
                    jsonObject.put("result", result);
                } catch (Exception e){
                    e.printStackTrace();
                }
                jsCallback.respond(jsonObject.toString());
            }
        }
    }

    /**
     * 根据事件title、描述、起止时间查询事件是否存在
     */
    private static int queryMatchingEvents(Context context, tagCalendarData.tagCalendarItem bean) {
        if (bean == null || TextUtils.isEmpty(bean.title) || TextUtils.isEmpty(bean.desc) || TextUtils.isEmpty(bean.startTime + "") || TextUtils.isEmpty(bean.endTime + "")) {
            return 0;
        }
        //查询所需要的字段
        String EVENT_PROJECTION[] = new String[]{
                CalendarContract.Events.CALENDAR_ID, // 0
                CalendarContract.Events.TITLE,     // 1
                CalendarContract.Events.DESCRIPTION, // 2
                CalendarContract.Events.DTSTART,    //3
                CalendarContract.Events.DTEND,    //4
                CalendarContract.Events._ID    //5
        };

        // The query has no selection, so every event row visible to the app is read and compared
        // in Java by exact text equality.
        Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, EVENT_PROJECTION, null, null, null);

        if (cursor == null) {
            return -2;
        }

        //将获得的日历事件存放在链表里面
        queriedItems = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                // These defaults of "" stand in for any column the cursor lacks, and a missing
                // column then never equals a non-empty title.
                String title = "";
                String description = "";
                String beginTime = "";
                String endTime = "";

                int columnId = cursor.getColumnIndex(EVENT_PROJECTION[1]);
                if(columnId > -1){
                    title = cursor.getString(columnId);
                }
                columnId = cursor.getColumnIndex(EVENT_PROJECTION[2]);
                if(columnId > -1){
                    description = cursor.getString(columnId);
                }
                columnId = cursor.getColumnIndex(EVENT_PROJECTION[3]);
                if(columnId > -1){
                    // getString on an integer column returns its decimal text, e.g.
                    // "1700000000000".
                    beginTime = cursor.getString(columnId);
                }
                columnId = cursor.getColumnIndex(EVENT_PROJECTION[4]);
                if(columnId > -1){
                    endTime = cursor.getString(columnId);
                }

                //开始、结束时间传了
                if(bean.startTime != 0){
                    // When a start time is given, DTSTART and DTEND (milliseconds as text) are
                    // compared with the seconds value plus "000", so 1700000000 matches
                    // "1700000000000". The loop ends at the first such match, which is added to
                    // queriedItems.
                    if(bean.title.equals(title) && bean.desc.equals(description) &&
                            (bean.startTime + "000").equals(beginTime) && (bean.endTime + "000").equals(endTime)){
                        tagCalendarData.tagCalendarItem item = new tagCalendarData.tagCalendarItem();
                        item.title = title;
                        item.desc = description;
                        // These are the request's own seconds values, copied rather than parsed
                        // from the row.
                        item.startTime = bean.startTime;
                        item.endTime = bean.endTime;
                        queriedItems.add(item);
                        break;
                    }
                } else if(bean.title.equals(title) && bean.desc.equals(description)){
                    //一次列出所有日历事件，title、description相同时添加到结果集中
                    tagCalendarData.tagCalendarItem item = new tagCalendarData.tagCalendarItem();
                    // With startTime 0, every row whose title and description both match is
                    // collected, not only the first one.
                    item.title = title;
                    item.desc = description;
                    // Milliseconds are turned back into seconds by integer division, e.g.
                    // 1700000000999 becomes 1700000000. A recurring event stores no end (it has a
                    // duration instead), which gives 0.
                    item.startTime = Long.parseLong(beginTime)/1000;
                    item.endTime = TextUtils.isEmpty(endTime) ? 0 : Long.parseLong(endTime)/1000;
                    queriedItems.add(item);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        // The result is 1 when at least one row matched and -3 otherwise, including when the
        // calendar has no events at all.
        if (queriedItems != null && queriedItems.size() > 0) {
            return 1;
        } else {
            return -3;
        }
    }

    private static void deleteReminders(Context context, long eventID) {

        Uri uri = CalendarContract.Reminders.CONTENT_URI;
        // Every reminder row of this event is deleted, and the count is written to the log only.
        String where = "(" + CalendarContract.Reminders.EVENT_ID + " = ?)";
        String[] selectionArgs = new String[]{String.valueOf(eventID)};

        int count = context.getContentResolver().delete(uri, where, selectionArgs);
        LogUtils.info("CalendarUtil","删除eventID：" + eventID + "下" + count + "条提醒");
    }


    /**
     * 根据天数返回对应的开始和结束时间
     *
     * @param days 天数
     * @return 包含开始和结束时间的数组
     */
    private static long[] getDayRange(int days) {
        // The range uses the default time zone, so the window starts and ends at local midnight
        // boundaries.
        Calendar calendar = Calendar.getInstance();

        // 结束时间是当前天的23:59:59.999
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long endTime = calendar.getTimeInMillis();

        // 开始时间是days天前的00:00:00.000
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();

        // 打印时间以供验证
        LogUtils.debug("CalendarUtil","开始时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(startTime)));
        LogUtils.debug("CalendarUtil","结束时间: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(endTime)));

        return new long[]{startTime, endTime};
    }

    /**
     * 移除标题包含titleKey的日历提醒（需要READ_CALENDAR、WRITE_CALENDAR权限）
     *
     * @param context 上下文
     */
    private static int deleteMatchingEvents(Context context) {
        LogUtils.info("CalendarUtil","查询日历提醒条件：titleKey:" + titleKey + ",deleteDays:" + deleteDays);
        // With no key, -1 is returned and nothing is queried.
        if (TextUtils.isEmpty(titleKey)) {
            return -1;
        }
        long[] timeRange = null;
        // A days value of 0 or below leaves timeRange null, so matching titles are deleted
        // regardless of date.
        if (deleteDays > 0) {
            timeRange = getDayRange(deleteDays);
        }

        String[] EVENT_PROJECTION = new String[]{
                CalendarContract.Events._ID, // 事件ID
                CalendarContract.Events.TITLE, // 标题
                CalendarContract.Events.DTSTART, // 开始时间
        };

        // The pattern has % on both sides, so the key can appear anywhere in the title, and any %
        // or _ inside the key also acts as a wildcard. The trailing space keeps the appended AND
        // clause separated.
        String selection = "title LIKE ? ";
        String[] selectionArgs = new String[]{"%" + titleKey + "%"};
        if (timeRange != null) {
            long startTime = timeRange[0];
            long endTime = timeRange[1];
            selection += "AND dtstart >= ? AND dtstart <= ?";
            // The window bounds are in milliseconds, like dtstart, and three arguments now match
            // the three placeholders.
            selectionArgs = new String[]{"%" + titleKey + "%", String.valueOf(startTime), String.valueOf(endTime)};
        }
        Cursor cursor = context.getContentResolver().query(
                CalendarContract.Events.CONTENT_URI, // 日历事件内容提供者URI
                EVENT_PROJECTION, // 要获取的列
                selection, // 查询条件
                selectionArgs, // 查询参数
                null
        );

        if (cursor != null) {
            LogUtils.info("CalendarUtil","查询到符合条件的" + cursor.getCount() + "条日历提醒数据");
            if (cursor.moveToFirst()) {
                do {

                    long eventId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
                    // Reminders are deleted before their event row, and each event is deleted by
                    // its own _ID while the cursor is still open.
                    deleteReminders(context, eventId);//删除已存在的提醒设置

                    int deleted = context.getContentResolver().delete(
                            CalendarContract.Events.CONTENT_URI,
                            "(" + CalendarContract.Events._ID + " = ?)",
                            new String[]{String.valueOf(eventId)}
                    );
                    LogUtils.info("CalendarUtil","总共删除(eventID ==" + eventId + ")" + deleted + "条日历提醒数据");
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            // A null cursor is only logged, and the method still falls through to return 1.
            LogUtils.info("CalendarUtil","查询到符合条件的日历提醒数据cursor为null");
        }
        // The method returns 1 however many events were deleted, including none.
        return 1;
    }

    public static void deleteCalendarEvents(Activity activity, String matchKey, int days, JsCallback<String> jsCallback) {
        callback = jsCallback;
        // The key and day count are stored before any permission request because
        // deleteMatchingEvents reads them from the static fields rather than from parameters.
        titleKey = matchKey;
        deleteDays = days;
        if (!PermissionHelper.hasPermission(activity, Manifest.permission.WRITE_CALENDAR) ||
                !PermissionHelper.hasPermission(activity, Manifest.permission.READ_CALENDAR)) {
            PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, new PermissionCallback() {
                @Override
                public void onGranted() {
                    int result = deleteMatchingEvents(activity.getApplicationContext());
                    if (callback != null) {
                        jsCallback.respond("{\"result\":" + result + "}");
                    }
                }

                @Override
                public void onDenied(List<String> deniedPermissions, boolean neverAskAgainChecked) {
                    if (callback != null) {
                        jsCallback.respond("{\"result\":-4}");
                    }
                }
            });
        } else {
            int result = deleteMatchingEvents(activity.getApplicationContext());
            if (callback != null) {
                jsCallback.respond("{\"result\":" + result + "}");
            }
        }
    }

}
