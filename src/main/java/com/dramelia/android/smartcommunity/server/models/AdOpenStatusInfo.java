/*
 * Holds the open-screen switch as a string and a list of carousel entries. Each entry pairs a
 * businessType with an integer status.
 */
package com.dramelia.android.smartcommunity.server.models;

import java.util.List;

/**
 * 广告开关配置
 */
public class AdOpenStatusInfo {
    private String open_screen;
    private List<BannerStatus> carousel;

    public String getOpen_screen() {
        return open_screen;
    }

    public List<BannerStatus> getCarousel() {
        return carousel;
    }

    /**
     * One carousel entry; its status is an int, unlike the string open_screen above.
     */
    public static class BannerStatus {
        private String businessType;
        private int status;

        public String getBusinessType() {
            return businessType;
        }

        public int getStatus() {
            return status;
        }
    }
}
