/*
 * Holds a day count and a boolean flag behind plain getters and setters that do no checks.
 */
package com.dramelia.android.smartcommunity.server.models;

public class SignResultInfo {
    private int days;
    private boolean isCom;

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public boolean isCom() {
        return isCom;
    }

    /**
     * Follows the bean convention for a boolean named isCom, so the setter drops the "is".
     */
    public void setCom(boolean com) {
        isCom = com;
    }
}
