/*
 * Formats and parses two fixed date patterns and counts calendar-day differences. Each call builds
 * its own SimpleDateFormat, so no formatter is shared across threads.
 */
package com.solvirio.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ToolsDate {
    private static final String NORMAL = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY = "yyyy-MM-dd";

    public static String dateFormatNormal(Date date) {
        return new SimpleDateFormat(NORMAL).format(date);
    }

    public static String dateFormatDay(Date date) {
        return new SimpleDateFormat(DAY).format(date);
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd"，都不符合时返回 null
     */
    public static Date parseDate(String text) {
        try {
            // The full pattern is tried first. A day-only string fails it and falls through to the
            // day pattern.
            return new SimpleDateFormat(NORMAL).parse(text);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat(DAY).parse(text);
            } catch (ParseException e1) {
                return null;
            }
        }
    }

    /**
     * 两个日期相差的天数（只比较日期），end 在 start 之前时为负数
     */
    public static int getDaysBetween(Calendar start, Calendar end) {
        // Dividing as a double and rounding absorbs 23- or 25-hour days at daylight-saving shifts.
        // For example, 23 hours gives 0.958, which rounds to 1.
        return (int) Math.round((dayStart(end) - dayStart(start)) / (24d * 60 * 60 * 1000));
    }

    private static long dayStart(Calendar calendar) {
        // Works on a clone, so the caller's Calendar keeps its time of day.
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
