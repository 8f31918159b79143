/*
 * One page of joined-draw records. Every field, including ruleDays and status, is a string, so any
 * numeric comparison needs parsing first.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.util.List;

/**
 * 已参与抽奖记录
 */
public class DrawRecordNoStartInfo {
    private List<Record> records;

    public List<Record> getRecords() {
        return records;
    }

    public static class Record {
        private String createTime;
        private String ruleDays;
        private String status;
        private String luckyId;

        public String getCreateTime() {
            return createTime;
        }

        public String getRuleDays() {
            return ruleDays;
        }

        public String getStatus() {
            return status;
        }

        public String getLuckyId() {
            return luckyId;
        }
    }
}
