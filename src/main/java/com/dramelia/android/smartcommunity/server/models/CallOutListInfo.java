/*
 * Read-only call record with id, times, community name, status, device code and picture URL. Times
 * stay as strings, so callers must parse them. Being Serializable lets an instance be put into an
 * Intent or Bundle.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.io.Serializable;

/**
 * 呼叫开门记录
 */
public class CallOutListInfo implements Serializable {
    private String id;
    private String createTime;
    private String sendTime;
    private String cmutyName;
    private String strict;
    /**
     * Int status defaults to 0 when the response lacks it.
     */
    private int status;
    private String dcode;
    private String picUrl;

    public String getId() {
        return id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getCmutyName() {
        return cmutyName;
    }

    public String getStrict() {
        return strict;
    }

    public int getStatus() {
        return status;
    }

    public String getDcode() {
        return dcode;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
