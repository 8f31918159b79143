/*
 * Persists the ad configuration in the application's SharedPreferences. The open-screen vendor is
 * stored as an AD_BRAND_* name, and the banner switches as a JSON list of
 * AdOpenStatusInfo.BannerStatus. AdManager writes both through setAdConfig after each config fetch
 * and reads them back before loading ads.
 */
package com.dramelia.android.smartcommunity.ad;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dramelia.android.smartcommunity.server.models.AdOpenStatusInfo;
import com.solvirio.SolvirioApplication;

import java.util.ArrayList;
import java.util.List;

public class AdSPUtils {

    public static final String KEY_AD_FOR_VENDOR = "ad_for_vendor";
    public static final String KEY_AD_BANNER_STATUS = "ad_banner_open_status"; // Banner轮播广告：品牌开关配置状态

    public static void setOpenScreenBrand(String vendor) {
        SolvirioApplication.getApplication().getSharedPreferences().edit().putString(KEY_AD_FOR_VENDOR, vendor).apply();
    }

    public static void setBannerOpenStatus(String bannerStatus) {
        SolvirioApplication.getApplication().getSharedPreferences().edit().putString(KEY_AD_BANNER_STATUS, bannerStatus).apply();
    }

    /**
     * Both keys go into one editor and one apply, so they are stored together. apply writes to
     * disk asynchronously, though later reads in the same process already see the new values.
     */
    public static void setAdConfig(String openScreenVendor, String bannerStatus) {
        SharedPreferences.Editor editor = SolvirioApplication.getApplication().getSharedPreferences().edit();
        editor.putString(KEY_AD_FOR_VENDOR, openScreenVendor);
        editor.putString(KEY_AD_BANNER_STATUS, bannerStatus);
        editor.apply();
    }

    public static String getOpenScreenVendor() {
        // With nothing stored the vendor is AD_BRAND_OWN, for which AdManager loads no open-screen
        // ad.
        return SolvirioApplication.getApplication().getSharedPreferences().getString(KEY_AD_FOR_VENDOR, AdConstants.AD_BRAND_OWN);
    }

    public static List<AdOpenStatusInfo.BannerStatus> getBannerOpenStatus() {
        String bannerStatusListJson = SolvirioApplication.getApplication().getSharedPreferences().getString(KEY_AD_BANNER_STATUS, "");
        // A missing key and an empty string both give an empty list. Malformed JSON is caught and
        // also leaves the empty list created below, so callers never see a parse exception.
        if (TextUtils.isEmpty(bannerStatusListJson)) {
            return new ArrayList<>();
        }
        List<AdOpenStatusInfo.BannerStatus> bannerStatusList = new ArrayList<>();
        try {
            bannerStatusList = new Gson().fromJson(bannerStatusListJson, new TypeToken<List<AdOpenStatusInfo.BannerStatus>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bannerStatusList;
    }

}
