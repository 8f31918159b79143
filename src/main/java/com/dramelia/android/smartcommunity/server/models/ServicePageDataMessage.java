/*
 * One page of ServiceMessage items together with the total page count.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.util.List;

/**
 * 社区公告分页数据（V1）
 */
public class ServicePageDataMessage {
    private List<ServiceMessage> content;
    private int totalPages;

    public List<ServiceMessage> getContent() {
        return content;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
