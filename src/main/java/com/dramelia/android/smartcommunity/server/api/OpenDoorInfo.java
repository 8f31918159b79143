/*
 * Result of a door-open request: code, message, success flag, state and a nested WinResultInfo.
 * Only msg can be changed after the object is filled.
 */
package com.dramelia.android.smartcommunity.server.api;

/**
 * 远程开门返回数据
 */
public class OpenDoorInfo {
    private int code;
    private String msg;
    private boolean success;
    private int state;//1 已开门，3 访客
    private WinResultInfo winResult;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getState() {
        return state;
    }

    public WinResultInfo getWinResult() {
        return winResult;
    }
}
