/*
 * Serializable notice with title, content, time string, read flag and message type. The field is
 * spelled massageType, and its getter follows that spelling.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.io.Serializable;

/**
 * 公告消息
 */
public class NoticeInfo implements Serializable {
    private String title;
    private String content;
    private String spendTime;
    private boolean read;
    private int massageType;//2 够近，其他 社区物业

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSpendTime() {
        return spendTime;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * The read flag is mutable, so it can be flipped locally.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public int getMassageType() {
        return massageType;
    }
}
