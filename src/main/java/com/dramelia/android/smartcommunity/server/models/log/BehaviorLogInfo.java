/*
 * Write-only log record: fields are filled through setters and read out only as JSON through
 * toString, so the field names become the JSON keys.
 */
package com.dramelia.android.smartcommunity.server.models.log;

import com.google.gson.Gson;

/**
 * 行为日志，toString() 即上报的 JSON
 */
public class BehaviorLogInfo {
    private long uid;
    private String phone;
    private long createTime;
    private int type;
    private String info;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call. Gson omits null fields by default, so an unset phone or
        // info is absent from the output.
        return new Gson().toJson(this);
    }
}
