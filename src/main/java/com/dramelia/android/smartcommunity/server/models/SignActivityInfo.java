/*
 * Read-only activity description with start and end times kept as strings, which must be parsed
 * before comparing with the current date.
 */
package com.dramelia.android.smartcommunity.server.models;

/**
 * 签到活动规则
 */
public class SignActivityInfo {
    private String activityDescribe;
    private String startTime;
    private String endTime;

    public String getActivityDescribe() {
        return activityDescribe;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
