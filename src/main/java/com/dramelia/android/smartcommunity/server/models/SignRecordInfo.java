/*
 * One page of sign-in records that carry only creation timestamps.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.util.List;

/**
 * 签到记录
 */
public class SignRecordInfo {
    private List<Record> records;

    public List<Record> getRecords() {
        return records;
    }

    public static class Record {
        /**
         * substring(0, 7) gives the yyyy-MM form that OnSignCallBack.onChangeDate reports.
         */
        private String createTime;//yyyy-MM-dd HH:mm:ss

        public String getCreateTime() {
            return createTime;
        }
    }
}
