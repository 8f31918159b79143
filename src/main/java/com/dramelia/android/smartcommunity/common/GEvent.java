/*
 * Event with an integer code and an optional payload. The one-argument constructor leaves data
 * null, so receivers must check it before casting.
 */
package com.dramelia.android.smartcommunity.common;

/**
 * 全局 EventBus 事件，code 区分事件类型
 */
public class GEvent {
    private int code;
    private Object data;

    public GEvent(int code) {
        this.code = code;
    }

    public GEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
