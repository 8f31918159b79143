/*
 * Holds the ad SDK IDs, the string codes and display names for each ad vendor, and two helpers
 * that turn a vendor code or an advType into the text used in log lines. AdManager compares these
 * codes against the server config and the stored config. It keeps the open-screen vendor as one of
 * the AD_BRAND_* names rather than as a code.
 */
package com.dramelia.android.smartcommunity.ad;

public class AdConstants {

    public static final String TAG = "ad_sdk";
    public static final String TAG_HTTP = "app_http";

    public static final String SM_APP_ID = "YOUR_SM_APP_ID";
    public static final String PANGLE_APPID = "YOUR_PANGLE_APP_ID";
    public static final String GDT_APPID = "YOUR_GDT_APP_ID";

    public static final String SM_AD_CODID = "YOUR_SM_AD_CODE_ID";
    public static final String PANGLE_AD_CODID = "YOUR_PANGLE_AD_CODE_ID";
    public static final String GDT_AD_CODID = "YOUR_GDT_AD_CODE_ID";

    public static final String SM_BANNER_CODID = "YOUR_SM_BANNER_CODE_ID";
    public static final String PANGLE_BANNER_CODID = "YOUR_PANGLE_BANNER_CODE_ID";
    public static final String GDT_BANNER_CODID = "YOUR_GDT_BANNER_CODE_ID";

    public static final String PANGLE_INFO_CODID = "YOUR_PANGLE_INFO_CODE_ID";
    public static final String GDT_INFO_CODID = "YOUR_GDT_INFO_CODE_ID";

    /**
     * These advType values are written into AdDataStatistics before upload, and getAdvTypeName
     * reads them back for logging.
     */
    public static final int ADV_TYPE_OPEN_SCREEN = 0;
    public static final int ADV_TYPE_BANNER = 1;

    // 广告厂商类型编号
    public static String AD_TYPE_OWN = "99";
    /**
     * These codes match the businessType strings in the banner config and the open_screen field of
     * the server response.
     */
    public static String AD_TYPE_SM = "1";
    public static String AD_TYPE_PANGLE = "2";
    public static String AD_TYPE_GDT = "3";

    public static String AD_BRAND_OWN = "自有";
    public static String AD_BRAND_SM = "深圳嗨呗（雷切尔）";
    public static String AD_BRAND_PANGLE = "字节穿山甲";
    public static String AD_BRAND_GDT = "腾讯优量汇";

    public static final int DRAW_NOTICE = 32101;

    public static final int BANNER_PALY_TIME = 3;

    public static final int AD_COUNT = 5;

    /**
     * vendorType must be non-null because equals is called on it. Any code other than SM, PANGLE
     * or GDT, including AD_TYPE_OWN, falls through to AD_BRAND_OWN.
     */
    public static String getVendorName(String vendorType) {
        String adName;
        if (vendorType.equals(AD_TYPE_SM)) {
            adName = AD_BRAND_SM;
        } else if (vendorType.equals(AD_TYPE_PANGLE)) {
            adName = AD_BRAND_PANGLE;
        } else if (vendorType.equals(AD_TYPE_GDT)) {
            adName = AD_BRAND_GDT;
        } else {
            adName = AD_BRAND_OWN;
        }
        return adName;
    }

    /**
     * Only ADV_TYPE_BANNER yields Banner; every other int, not just ADV_TYPE_OPEN_SCREEN, is
     * labelled open_screen.
     */
    public static String getAdvTypeName(int advType) {
        return advType == ADV_TYPE_BANNER ? "Banner" : "open_screen" ;
    }
    
}
