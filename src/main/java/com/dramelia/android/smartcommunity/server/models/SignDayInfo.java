/*
 * Read-only streak count, a next value and a flag for being inside the activity window; the ints
 * default to 0.
 */
package com.dramelia.android.smartcommunity.server.models;

/**
 * 连续签到天数
 */
public class SignDayInfo {
    private int days;
    private int next;
    private boolean inActivityTime;

    public int getDays() {
        return days;
    }

    public int getNext() {
        return next;
    }

    public boolean isInActivityTime() {
        return inActivityTime;
    }
}
