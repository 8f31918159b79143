/*
 * Notice with title, content, a Date send time and a mutable read flag. Unlike NoticeInfo, the
 * time is a Date, so the parser must map the incoming value to Date.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.util.Date;

/**
 * 社区公告（V1）
 */
public class ServiceMessage {
    private String title;
    private String content;
    private Date spendTime;
    private boolean read;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Date getSpendTime() {
        return spendTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
