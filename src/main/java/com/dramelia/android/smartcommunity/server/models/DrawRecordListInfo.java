/*
 * One page of prize messages, each with title, content, time, cover and target URLs and a read
 * status. Status is the only mutable field, so a record can be marked read locally without
 * refetching.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.util.List;

/**
 * 中奖消息列表
 */
public class DrawRecordListInfo {
    private List<Records> records;

    public List<Records> getRecords() {
        return records;
    }

    public static class Records {
        private String id;
        private String title;
        private String content;
        private String createTime;
        private String coverUrl;
        private String targetUrl;
        private int status;//0 未读，1 已读

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getTargetUrl() {
            return targetUrl;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Accepts any int; only 0 and 1 carry meaning per the field comment.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
