/*
 * Three read-only string fields; status is a string here, whereas BaseEntityV2 uses an int code.
 */
package com.dramelia.android.smartcommunity.server.models;

/**
 * 服务器返回数据（V1）
 */
public class BaseEntity {
    private String status;
    private String recordId;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getMessage() {
        return message;
    }
}
