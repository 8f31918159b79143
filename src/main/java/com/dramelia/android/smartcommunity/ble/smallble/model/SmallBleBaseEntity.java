/*
 * Generic wrapper for a status code, a message and a typed payload. Code and msg can be set
 * locally, msg has no getter, and data is read-only.
 */
package com.dramelia.android.smartcommunity.ble.smallble.model;

/**
 * 小型蓝牙设备接口返回数据，code 1 成功，999 本地请求失败
 */
public class SmallBleBaseEntity<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }
}
