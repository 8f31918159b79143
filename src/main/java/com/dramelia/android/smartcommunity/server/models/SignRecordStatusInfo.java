/*
 * Public-field holder with a time string, a day count and two flags.
 */
package com.dramelia.android.smartcommunity.server.models;

public class SignRecordStatusInfo {
    public String time;
    public int days;
    public boolean isSign;
    public boolean isToday;
}
