/*
 * Calendar reminder data: a titleKey and a list of events, each with a title, a description, start
 * and end times and a reminder lead in minutes.
 */
package com.fc.zhuanke.model;

import java.util.List;

/**
 * 日历提醒数据对象
 */
public class tagCalendarData {

    public String titleKey;
    public List<tagCalendarItem> calendarData;

    public static class tagCalendarItem {

        public String title;
        public String desc;
        public long startTime;  // 开始时间
        public long endTime;   // 结束时间
        public int remindMinutes;   // 提前提醒分钟
    }
}
