/*
 * Serializable device record built from an id, a time and a door status byte, with a mutable
 * signal value and an opening flag. Identity is the device id alone, so entries with equal ids
 * collapse in sets and map keys whatever the other fields hold.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    private long deviceId;//device id
    private long time;
    /**
     * Stored as a byte, so values above 127 read back negative.
     */
    private byte doorStatus;//status
    private int rssi;//rssi
    /**
     * This flag is not included in toString, equals or hashCode.
     */
    private boolean opening = false;//是否正在执行开门动作

    public DeviceInfo(long deviceId, long time, byte doorStatus) {
        super();
        this.deviceId = deviceId;
        this.time = time;
        this.doorStatus = doorStatus;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte getDoorStatus() {
        return doorStatus;
    }

    public void setDoorStatus(byte doorStatus) {
        this.doorStatus = doorStatus;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isOpening() {
        return opening;
    }

    public void setOpening(boolean opening) {
        this.opening = opening;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "deviceId=" + deviceId +
                ", time=" + time +
                ", doorStatus=" + doorStatus +
                ", rssi=" + rssi +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceInfo that = (DeviceInfo) o;

        return deviceId == that.deviceId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does: deviceId (1L<<32)|5 gives 1
        // ^ 5 = 4.
        return (int) (deviceId ^ (deviceId >>> 32));
    }
}
