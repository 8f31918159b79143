/*
 * Event carrying one integer code, set only through the constructor; it has no setter.
 */
package com.dramelia.android.smartcommunity.common;

public class DoorPasswordEvent {
    private int code;

    public DoorPasswordEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
