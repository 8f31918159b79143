/*
 * Static helpers that read the device calendar and build month lengths, the weekday of the 1st,
 * and date strings in "yyyy-MM" or "yyyy-MM-dd" with zero-padded parts. Strings from getYearMonth
 * have the "yyyy-MM" form that getMonthAllDayNum and getUpOrDownYearAndMonth both expect.
 */
package com.dramelia.android.smartcommunity.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * Expects "yyyy-MM". It appends "-01" so the text parses as the first day, then asks Calendar
     * for that month's maximum day, e.g. "2024-02" gives 29. Empty text, text without a dash, or
     * text that fails to parse returns 0.
     */
    public static int getMonthAllDayNum(String dateTime) {
        int days = 0;
        if (!TextUtils.isEmpty(dateTime) && dateTime.contains("-")) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date = format.parse(dateTime + "-01");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return days;
    }

    public static int getCurrentMonthLastDay() {
        Calendar calendar = Calendar.getInstance();
        // Rolling DATE back from day 1 wraps inside the same month without changing the month or
        // year, so it lands on the last day, e.g. 31 for any date in March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.roll(Calendar.DATE, -1);
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }

    public static String getCurrentYearAndMonth() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1.
        int month = calendar.get(Calendar.MONTH) + 1;
        return year + "年" + month + "月";
    }

    public static int getFirstDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Uses Calendar's numbering, from SUNDAY = 1 to SATURDAY = 7.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static String getYearMonth() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        calendar.get(Calendar.DAY_OF_MONTH);
        return year + "-" + (month < 10 ? ("0" + month) : month);
    }

    public static String getYearMonthDay() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return year + "-" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day);
    }

    /**
     * With isUp true the result is one month earlier, and with false one month later, carrying the
     * year: "2024-01" up gives "2023-12", and "2024-12" down gives "2025-01". Empty input, or
     * input without a dash, comes back unchanged. Only the first two dash-separated parts are
     * read.
     */
    public static String getUpOrDownYearAndMonth(String currentTime, boolean isUp) {
        if (!TextUtils.isEmpty(currentTime) && currentTime.contains("-")) {
            String[] temp = currentTime.split("-");
            int year = Integer.parseInt(temp[0]);
            int month = Integer.parseInt(temp[1]);
            if (isUp) {
                if (month == 1) {
                    year--;
                    month = 12;
                } else {
                    month--;
                }
            } else {
                if (month == 12) {
                    year++;
                    month = 1;
                } else {
                    month++;
                }
            }
            currentTime = year + "-" + (month < 10 ? ("0" + month) : month);
        }
        return currentTime;
    }
}
