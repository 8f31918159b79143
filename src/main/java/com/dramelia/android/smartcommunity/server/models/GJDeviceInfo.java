/*
 * Mutable device bean with an id, type codes, a name, a state and several string fields, exposing
 * each field through a getter and setter. It is not Serializable.
 */
package com.dramelia.android.smartcommunity.server.models;

public class GJDeviceInfo {
    /**
     * deviceId is a long and device is a separate String; nothing here keeps them in step.
     */
    private long deviceId;//设备id
    /**
     * dtype and name start empty and device starts as "invalid_device", so an unfilled instance
     * returns those strings rather than null.
     */
    private String dtype = "";
    private String device = "invalid_device";//设备id
    private String name = "";//名称
    /**
     * state, bigType and dev_type are unchecked ints that default to 0.
     */
    private int state;//状态
    private int bigType;
    /**
     * dev_mac, dev_key and wx_ekey have no default and stay null until set.
     */
    private String dev_mac;//物理地址
    private String dev_key;
    private String wx_ekey;
    private int dev_type;

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getBigType() {
        return bigType;
    }

    public void setBigType(int bigType) {
        this.bigType = bigType;
    }

    public String getDev_mac() {
        return dev_mac;
    }

    public void setDev_mac(String dev_mac) {
        this.dev_mac = dev_mac;
    }

    public String getDev_key() {
        return dev_key;
    }

    public void setDev_key(String dev_key) {
        this.dev_key = dev_key;
    }

    public String getWx_ekey() {
        return wx_ekey;
    }

    public void setWx_ekey(String wx_ekey) {
        this.wx_ekey = wx_ekey;
    }

    public int getDev_type() {
        return dev_type;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    @Override
    public String toString() {
        // Prints every field, dev_key and wx_ekey included; a null string prints as 'null' inside
        // the quotes.
        return "GJDeviceInfo{" +
                "deviceId=" + deviceId +
                ", dtype='" + dtype + '\'' +
                ", device='" + device + '\'' +
                ", name='" + name + '\'' +
                ", state=" + state +
                ", bigType=" + bigType +
                ", dev_mac='" + dev_mac + '\'' +
                ", dev_key='" + dev_key + '\'' +
                ", wx_ekey='" + wx_ekey + '\'' +
                ", dev_type=" + dev_type +
                '}';
    }
}
