/*
 * Adds msgType beside code and msg; all fields are read-only, with code and msgType 0 and data
 * null until filled.
 */
package com.dramelia.android.smartcommunity.server.models;

/**
 * 服务器返回数据（V2），data 按 T 解析
 */
public class BaseEntityV2<T> {
    private int code;
    private String msg;
    private int msgType;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsgType() {
        return msgType;
    }

    public T getData() {
        return data;
    }
}
