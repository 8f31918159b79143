/*
 * Minimal read-only shape holding a string status and a message.
 */
package com.dramelia.android.smartcommunity.server.models;

/**
 * 以 status 开头的返回数据
 */
public class ErrorBaseInfo {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
