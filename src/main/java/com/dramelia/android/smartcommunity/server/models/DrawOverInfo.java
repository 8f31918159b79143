/*
 * List of drawn prize records. Only the nested Record is Serializable; the outer holder is not, so
 * only single records can go into an Intent.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.io.Serializable;
import java.util.List;

/**
 * 已抽中记录
 */
public class DrawOverInfo {
    private List<Record> records;

    public List<Record> getRecords() {
        return records;
    }

    public static class Record implements Serializable {
        private String createTime;
        private String luckRuleName;
        private String luckRuleProductName;
        private String productType;
        private String productUrl;//多张图片以逗号分隔

        public String getCreateTime() {
            return createTime;
        }

        public String getLuckRuleName() {
            return luckRuleName;
        }

        public String getLuckRuleProductName() {
            return luckRuleProductName;
        }

        public String getProductType() {
            return productType;
        }

        /**
         * Split on "," to get each image, e.g. "a.jpg,b.jpg" gives two entries and a single URL
         * gives one.
         */
        public String getProductUrl() {
            return productUrl;
        }
    }
}
