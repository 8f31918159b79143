/*
 * Read-only news item with a long id, title, date string, int type and a list of thumbnail strings
 * that may be null or empty.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.util.List;

/**
 * 资讯
 */
public class InformationListItem {
    private long id;
    private String title;
    private String date;
    private int type;
    private List<String> thumbnailList;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public List<String> getThumbnailList() {
        return thumbnailList;
    }
}
