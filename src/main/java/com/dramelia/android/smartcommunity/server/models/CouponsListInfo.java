/*
 * One page of coupon records, each holding its own nested product. Both nested classes are static,
 * so they can be built without an outer instance.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.util.List;

/**
 * 券包列表
 */
public class CouponsListInfo {
    private List<Records> records;

    public List<Records> getRecords() {
        return records;
    }

    /**
     * One coupon; status and type are strings, while whether it was used is a separate boolean.
     */
    public static class Records {
        private String id;
        private String aname;
        private String validEndTime;
        private boolean used;
        private String status;
        private String type;
        private PeopleProduct peopleProduct;

        public String getId() {
            return id;
        }

        public String getAname() {
            return aname;
        }

        public String getValidEndTime() {
            return validEndTime;
        }

        /**
         * The boolean getter is named getUsed, not isUsed, so callers must use this name.
         */
        public boolean getUsed() {
            return used;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        public PeopleProduct getPeopleProduct() {
            return peopleProduct;
        }
    }

    /**
     * Product attached to a coupon: display name and picture URL; null in a record when not
     * filled.
     */
    public static class PeopleProduct {
        private String name;
        private String picUrl;

        public String getName() {
            return name;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }
}
