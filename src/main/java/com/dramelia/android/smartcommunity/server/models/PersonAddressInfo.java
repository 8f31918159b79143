/*
 * One page of delivery addresses; each nested entry holds one id, address, recipient name and
 * phone, all as strings.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.util.List;

/**
 * 收件信息
 */
public class PersonAddressInfo {
    private List<Records> records;

    public List<Records> getRecords() {
        return records;
    }

    /**
     * Static, read-only entry; despite the plural name, each instance is one address.
     */
    public static class Records {
        private String id;
        private String recAddress;
        private String recUserName;
        private String recPhone;

        public String getId() {
            return id;
        }

        public String getRecAddress() {
            return recAddress;
        }

        public String getRecUserName() {
            return recUserName;
        }

        public String getRecPhone() {
            return recPhone;
        }
    }
}
