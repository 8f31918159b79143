/*
 * Central entry point for ads: it fetches the vendor switch config from the server, stores it
 * through AdSPUtils, and later reads it back to pick which vendor helper loads the open-screen ad
 * and which vendors fill the banner carousel. Banner loads fan out to several vendor helpers and
 * are joined by a counter, so the caller gets one combined list. Open-screen exposure time, clicks
 * and banner click or display events go into one shared AdDataStatistics record. That record is
 * copied, uploaded on a background thread, and cleared when the server answers. The load methods
 * read only the stored config, so they see whatever the last initAdConfig saved.
 */
package com.dramelia.android.smartcommunity.ad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dramelia.android.smartcommunity.ad.bean.AdDataStatistics;
import com.dramelia.android.smartcommunity.ad.bean.BannerViewInfo;
import com.dramelia.android.smartcommunity.ad.callback.AdBannerVideoEvent;
import com.dramelia.android.smartcommunity.ad.callback.AdBannerViewCallBack;
import com.dramelia.android.smartcommunity.ad.callback.AdEventCallback;
import com.dramelia.android.smartcommunity.ad.gdt.GdtUtils;
import com.dramelia.android.smartcommunity.ad.own.OwnUtils;
import com.dramelia.android.smartcommunity.ad.pangle.PangleUtils;
import com.dramelia.android.smartcommunity.ad.sm.SMUtils;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.IntegralTaskUtils;
import com.dramelia.android.smartcommunity.server.api.GetAdOpenStatusApi;
import com.dramelia.android.smartcommunity.server.api.SendAdDataStatisticsApi;
import com.dramelia.android.smartcommunity.server.models.AdOpenStatusInfo;
import com.dramelia.android.smartcommunity.thread.Dispatcher;
import com.solvirio.SolvirioApplication;

import java.util.ArrayList;
import java.util.List;

public class AdManager {

    private static AdManager instance;

    /**
     * Lazily builds the single instance under the class lock and runs init inside that same lock.
     * No caller can therefore see an instance whose Gson, statistics record or vendor helpers are
     * still null.
     */
    public static AdManager getInstance() {
        synchronized (AdManager.class) {
            if (instance == null) {
                instance = new AdManager();
                instance.init();
            }
        }
        return instance;
    }

    public Gson gson;
    private String openScreenAdBrand = AdConstants.AD_TYPE_OWN; // 用于保存当前开屏广告的品牌缓存值
    /**
     * Starts non-null and is only appended to by addVideoBannerView; nothing in this class removes
     * entries.
     */
    private List<BannerViewInfo> videoBannerViewList = new ArrayList<>(); // 保存视频播放页的Banner
    /**
     * One record is shared by open-screen tracking and banner reporting. Each upload sends a copy
     * of it, and the server reply clears it through reSet.
     */
    private AdDataStatistics adDataStatistics; // 广告数据
    private List<AdOpenStatusInfo.BannerStatus> bannerStatusList;
    /**
     * Set by sendOpenScreenData and cleared only in reSet when the server replies, so at most one
     * upload started by sendOpenScreenData is pending at a time.
     */
    private boolean isUploading; // 是否正在上传开屏广告统计数据
    /**
     * Number of vendor loads still outstanding for the current loadBannerAd call; the shared inner
     * callback counts it down.
     */
    private int needLoadVendorNum = 0;
    public AdBannerVideoEvent adBannerVideoEvent;

    private SMUtils smUtils; // 广告厂商SDK工具类
    private PangleUtils pangleUtils;
    private GdtUtils gdtUtils;
    private OwnUtils ownUtils;

    /**
     * Called once from getInstance. setOpenScreenAdPlayStatus and the click and exposure methods
     * dereference adDataStatistics without a null check, so an instance must come from
     * getInstance.
     */
    public void init() {
        gson = new Gson();
        adDataStatistics = new AdDataStatistics();

        smUtils = SMUtils.getInstance();
        pangleUtils = PangleUtils.getInstance();
        gdtUtils = GdtUtils.getInstance();
        ownUtils = OwnUtils.getInstance();
    }

    /**
     * 获取广告开关
     */
    public void initAdConfig() {
        // Success needs code 1 and non-null data. A failed response or any parse error falls back
        // to toDefaultConfig, so a config is stored in either case.
        new GetAdOpenStatusApi(((code, msg, data, extra) -> {
            printLog(new Gson().toJson(data));
            if (code == 1 && data != null) {
                try {
                    // data is turned back into text with toString and parsed again. A malformed
                    // payload, or a null open_screen value reaching the switch, throws and lands
                    // in the catch.
                    AdOpenStatusInfo adOpenStatusInfo = new Gson().fromJson(data.toString(), AdOpenStatusInfo.class);
                    printLog("广告开关数据： " + data.toString());
                    // The numeric code becomes a brand display name, because loadOpenScreenAd
                    // compares against AD_BRAND_* values. For example, "2" stores AD_BRAND_PANGLE,
                    // and any unknown code, "99" included, stores AD_BRAND_OWN.
                    switch (adOpenStatusInfo.getOpen_screen()) { // 开屏广告
                        case "1": // 深圳嗨呗广告
                            openScreenAdBrand = AdConstants.AD_BRAND_SM;
                            break;
                        case "2": // 字节穿山甲
                            openScreenAdBrand = AdConstants.AD_BRAND_PANGLE;
                            break;
                        case "3": // 腾讯优量汇
                            openScreenAdBrand = AdConstants.AD_BRAND_GDT;
                            break;
                        default: // 自有
                            openScreenAdBrand = AdConstants.AD_BRAND_OWN;
                            break;
                    }
                    bannerStatusList = adOpenStatusInfo.getCarousel(); // Banner 开关配置
                    // A null carousel is stored as an empty JSON list, which makes loadBannerAd
                    // return early without loading any banner.
                    if (bannerStatusList == null) {
                        bannerStatusList = new ArrayList<>();
                    }
                    printLog("广告配置数据： " + "\"" + openScreenAdBrand + "\"" + " _ " + gson.toJson(bannerStatusList));
                    // 保存本地广告配置数据
                    AdSPUtils.setAdConfig(openScreenAdBrand, gson.toJson(bannerStatusList));
                } catch (Exception e) {
                    toDefaultConfig();
                    printLog("数据解析异常： " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            } else {
                toDefaultConfig();
            }
        })).toServer();
    }

    /**
     * 广告配置加载默认状态的数据
     */
    private void toDefaultConfig() {
        // The own brand makes loadOpenScreenAd report onError, and the empty banner list makes
        // loadBannerAd load nothing. Both are persisted, so the next start uses them too.
        openScreenAdBrand = AdConstants.AD_BRAND_OWN;
        bannerStatusList = new ArrayList<>();
        AdSPUtils.setAdConfig(openScreenAdBrand, gson.toJson(bannerStatusList));
    }

    /**
     * 按本地保存的厂商加载开屏广告
     */
    public void loadOpenScreenAd(Activity activity, ViewGroup container, final AdEventCallback adEventCallback) {
        // isWzUser is true when the flag was never stored. Until something writes false, the
        // callback gets onError and no vendor helper is called.
        if (isWzUser()) { // 温州用户不加载开屏广告
            adEventCallback.onError();
            return;
        }
        // Reads the stored brand rather than the field, so the choice reflects the last saved
        // config. The field is updated here because releaseOpenScreenAd and sendOpenScreenData
        // read it later.
        openScreenAdBrand = AdSPUtils.getOpenScreenVendor();
        printLog("当前加载开屏广告来源："+openScreenAdBrand);
        if (openScreenAdBrand.equals(AdConstants.AD_BRAND_SM)) {
            // 深圳嗨呗（雷切尔）
            if (null != smUtils) {
                smUtils.loadOpenScreenAd(activity, container, adEventCallback);
            }
        } else if (openScreenAdBrand.equals(AdConstants.AD_BRAND_PANGLE)) {
            // 字节穿山甲
            if (null != pangleUtils) {
                pangleUtils.loadOpenScreenAd(activity, container, adEventCallback);
            }
        } else if (openScreenAdBrand.equals(AdConstants.AD_BRAND_GDT)) {
            // 腾讯优量汇
            if (null != gdtUtils) {
                gdtUtils.loadOpenScreenAd(activity, container, adEventCallback);
            }
        } else {
            // The own brand, or any stored value that matches no vendor brand, has no open-screen
            // ad here, so the caller only gets onError.
            printLog("暂无自发开屏数据");
            adEventCallback.onError();
        }
    }

    /**
     * 关闭开屏广告的监听
     */
    public void releaseOpenScreenAd() {
        // Acts only when the last loadOpenScreenAd chose the SM brand, releasing through smUtils.
        if (openScreenAdBrand.equals(AdConstants.AD_BRAND_SM)) {
            // 深圳嗨呗（雷切尔）
            if (null != smUtils) {
                smUtils.releaseOpenScrren();
            }
        } else if (openScreenAdBrand.equals(AdConstants.AD_BRAND_PANGLE)) {
            // 字节穿山甲
        } else if (openScreenAdBrand.equals(AdConstants.AD_BRAND_GDT)) {
            // 腾讯优量汇
        }
    }

    /**
     * 加载Banner轮播图广告
     */
    public void loadBannerAd(Activity activity, final AdBannerViewCallBack callBack) {
        // The config comes only from storage, and the field is overwritten on each call.
        bannerStatusList = AdSPUtils.getBannerOpenStatus(); // 获取保存在本地的Banner开关状态信息
        // An empty or missing config returns without calling callBack at all. This differs from
        // the isWzUser case below, which answers with an empty list.
        if (null == bannerStatusList || bannerStatusList.size() == 0) {
            printLog("无 Banner 开关状态信息");
            return;
        }
        if (isWzUser()) { // 温州用户不加载广告
            callBack.onLoad(new ArrayList<>());
            return;
        }
        // The counter is reset per call and raised once for each enabled entry before any vendor
        // load starts. An early reply therefore cannot drive it to zero too soon.
        needLoadVendorNum = 0;
        List<BannerViewInfo> bannerViewInfoArrayList = new ArrayList<>();
        // One callback is shared by all vendors. Each onLoad or onClose counts one vendor as
        // finished, and only the reply that brings the count to zero hands the merged list to
        // callBack. Example: SM and OWN enabled gives 2; an SM onLoad with 3 views leaves 1, then
        // an OWN onClose leaves 0 and callBack gets those 3 views.
        AdBannerViewCallBack adBannerViewCallBack = new AdBannerViewCallBack() {
            @Override
            public void onLoad(List<BannerViewInfo> bannerViewInfos) {
                printLog("已加载数量： " + needLoadVendorNum);
                needLoadVendorNum--;
                bannerViewInfoArrayList.addAll(bannerViewInfos);
                if (needLoadVendorNum <= 0) {
                    callBack.onLoad(bannerViewInfoArrayList);
                }
            }

            @Override
            public void onClose(String brand) {
                // A vendor answering onClose still counts as done but adds no views.
                needLoadVendorNum--;
                if (needLoadVendorNum <= 0) {
                    callBack.onLoad(bannerViewInfoArrayList);
                }
            }
        };

        boolean needLoadSm = false; // 是否加载深圳嗨呗（雷切尔）广告
        boolean needLoadPangle = false; // 是否加载字节穿山甲广告
        boolean needLoadGdt = false; // 是否加载腾讯优量广告
        boolean needLoadOwn = false; // 是否加载自有广告
        // An entry is enabled when its status is 0, and it is matched by its businessType code.
        // Entries with other codes or statuses are ignored.
        for (int i = 0; i < bannerStatusList.size(); i++) {
            AdOpenStatusInfo.BannerStatus bannerStatus = bannerStatusList.get(i);
            printLog("Banner状态：" + " " + new Gson().toJson(bannerStatus));
            if (bannerStatus.getBusinessType().equals(AdConstants.AD_TYPE_SM) && bannerStatus.getStatus() == 0) {
                needLoadVendorNum++;
                needLoadSm = true;
            } else if (bannerStatus.getBusinessType().equals(AdConstants.AD_TYPE_GDT) && bannerStatus.getStatus() == 0) {
                needLoadVendorNum++;
                needLoadGdt = true;
            } else if (bannerStatus.getBusinessType().equals(AdConstants.AD_TYPE_PANGLE) && bannerStatus.getStatus() == 0) {
                needLoadVendorNum++;
                needLoadPangle = true;
            } else if (bannerStatus.getBusinessType().equals(AdConstants.AD_TYPE_OWN) && bannerStatus.getStatus() == 0) {
                needLoadVendorNum++;
                needLoadOwn = true;
            }
        }
        printLog("需要加载的厂商数量： " + needLoadVendorNum);

        // Vendors are started in a fixed order, PANGLE, GDT, SM, then OWN, whatever the order of
        // entries in the stored list. Each vendor is started at most once per call.
        if (needLoadPangle) {
            // 加载穿山甲广告
            printLog("加载___" + AdConstants.AD_BRAND_PANGLE);
            if (null != pangleUtils) {
                pangleUtils.loadBannerAd(activity, adBannerViewCallBack);
            }
        }
        if (needLoadGdt) {
            // 加载腾讯优量汇广告
            printLog("加载___" + AdConstants.AD_BRAND_GDT);
            if (null != gdtUtils) {
                gdtUtils.loadBannerAd(activity, adBannerViewCallBack);
            }
        }
        if (needLoadSm) {
            // 加载深圳嗨呗（雷切尔）广告
            printLog("加载___" + AdConstants.AD_BRAND_SM);
            if (null != smUtils) {
                smUtils.loadBannerAd(activity, adBannerViewCallBack);
            }
        }
        if (needLoadOwn) {
            // 加载自有广告
            printLog("加载___" + AdConstants.AD_BRAND_OWN);
            if (null != ownUtils) {
                ownUtils.getOwnBannerAd(activity, adBannerViewCallBack);
            }
        }
    }

    /**
     * 获取视频播放的Banner
     */
    public List<BannerViewInfo> getVideoBannerViewList() {
        // Returns the live list, not a copy, so callers see later additions from
        // addVideoBannerView.
        if (null == videoBannerViewList) {
            return new ArrayList<>();
        }
        return videoBannerViewList;
    }


    /**
     * 发送开屏页的广告展示时长数据
     */
    public void sendOpenScreenData() {
        if (adDataStatistics == null) {
            return;
        }
        // Uploads only when no earlier open-screen upload is waiting for its reply and a positive
        // exposure time was measured. openScreenEndExposure sets that time, so without both a
        // start and an end of exposure nothing is sent.
        if (!isUploading && adDataStatistics.adTotalPlayTime > 0) {
            isUploading = true;
            if (TextUtils.isEmpty(openScreenAdBrand)) {
                openScreenAdBrand = AdConstants.AD_BRAND_SM;
            }
            if (TextUtils.isEmpty(adDataStatistics.adPlayStatus)) {
                adDataStatistics.adPlayStatus =  "正常";
            }
            // Tags the record as open screen; the vendor, clicks and play time were set by earlier
            // calls.
            adDataStatistics.advType = AdConstants.ADV_TYPE_OPEN_SCREEN;
            sendStatisticsData(adDataStatistics);
        }
    }

    /**
     * 设置广告的播放状态，用来标识是否是正常播放
     *
     * @param adPlayStatus
     */
    public void setOpenScreenAdPlayStatus(String adPlayStatus) {
        adDataStatistics.adPlayStatus = adPlayStatus;
    }

    /**
     * 开屏页："广告数据"的"点击"数量加1
     */
    public void addOpenScreenAdClickNum() {
        // The click only counts toward the next open-screen upload, while the integral task call
        // runs on every click whether or not that upload is ever sent.
        adDataStatistics.clickNum++;
        IntegralTaskUtils.toCompleteTask(5);
    }

    /**
     * 记录开屏广告开始暴露的时间戳 单位：秒
     */
    public void openScreenStartExposure() {
        // Stores whole seconds since the epoch; openScreenEndExposure treats 0 as never started.
        adDataStatistics.adStartExposureTime = System.currentTimeMillis() / 1000L;
    }

    /**
     * 结束开屏广告暴露，并且计算暴露时间是多久，单位：秒
     */
    public void openScreenEndExposure() {
        // Without a recorded start the play time is 0, which also stops sendOpenScreenData from
        // uploading.
        if (adDataStatistics.adStartExposureTime == 0) {
            adDataStatistics.adTotalPlayTime = 0;
            return;
        }
        // Elapsed whole seconds are clamped to 0..5. A start at 100 and an end at 108 gives 8,
        // stored as 5; a clock moved back gives a negative value, stored as 0.
        adDataStatistics.adTotalPlayTime = (int) ((System.currentTimeMillis() / 1000L) - adDataStatistics.adStartExposureTime);
        if (adDataStatistics.adTotalPlayTime < 0) {
            adDataStatistics.adTotalPlayTime = 0;
        }
        if (adDataStatistics.adTotalPlayTime > 5) { // 播放时长最多按5秒计
            adDataStatistics.adTotalPlayTime = 5;
        }
    }

    /**
     * 设置广告数据上传时标记厂商的字段
     *
     * @param vendorType
     */
    public void setAdVendorType(String vendorType) {
        adDataStatistics.vendor = vendorType;
    }

    /**
     * 开屏页："广告数据"的销毁事件结束暴露时间计算
     */
    public void openScreenDismissed() {
        openScreenEndExposure();
    }

    /**
     * 发送图片类型广告数据，点击模式
     */
    public void sendClickNumData(BannerViewInfo bannerViewInfo) {
        // Reuses the shared record: it is reset, filled as one banner event with one click and one
        // display, and sent at once. isUploading is neither checked nor set here.
        adDataStatistics.reSet();
        adDataStatistics.clickNum = 1;
        adDataStatistics.adPlayStatus = "正常";
        adDataStatistics.vendor = bannerViewInfo.vendor;
        adDataStatistics.displayCount = 1;
        adDataStatistics.adTotalPlayTime = 0;
        adDataStatistics.adStartExposureTime = System.currentTimeMillis() / 1000L;
        adDataStatistics.advType = AdConstants.ADV_TYPE_BANNER;
        adDataStatistics.createTime = bannerViewInfo.createTime;
        sendStatisticsData(adDataStatistics);
    }

    /**
     * 发送图片类型广告数据，曝光模式
     */
    public void sendDisplayData(BannerViewInfo bannerViewInfo) {
        // Works like sendClickNumData but with clickNum 0, which the upload log line reports as a
        // display rather than a click.
        adDataStatistics.reSet();
        adDataStatistics.clickNum = 0;
        adDataStatistics.adPlayStatus = "正常";
        adDataStatistics.displayCount = 1;
        adDataStatistics.adTotalPlayTime = 0;
        adDataStatistics.adStartExposureTime = System.currentTimeMillis() / 1000L;
        adDataStatistics.advType = AdConstants.ADV_TYPE_BANNER;
        adDataStatistics.createTime = bannerViewInfo.createTime;
        adDataStatistics.vendor = bannerViewInfo.vendor;
        sendStatisticsData(adDataStatistics);
    }


    /**
     * 服务上报广告数据
     */
    private void sendStatisticsData(final AdDataStatistics record) {
        // A copy is sent, so later changes to the shared record do not reach this upload.
        final AdDataStatistics statistics = gson.fromJson(gson.toJson(record), AdDataStatistics.class);
        // The network call runs on the common thread. Its reply callback clears isUploading and
        // the shared record whatever the response code.
        Dispatcher.runOnCommonThread(() -> {
            printLog("发送广告统计数据：" + gson.toJson(statistics));
            SendAdDataStatisticsApi sendAdDataStatisticsApi = new SendAdDataStatisticsApi(statistics, ((code, msg, data, extra) -> {
                printLog("发送广告统计数据结果：" + AdConstants.getVendorName(statistics.vendor) + "_____" + AdConstants.getAdvTypeName(statistics.advType) + "_____" + (statistics.clickNum != 0 ? "点击" : "曝光") + "_____"+ code + "_____" + msg);
                reSet();
            }));
            sendAdDataStatisticsApi.toServer();
        });
    }

    /**
     * Defaults to true when is_wz_user is absent, so a user with no stored flag is treated as one
     * and the load methods give no ads.
     */
    public boolean isWzUser() {
        SharedPreferences sp = SolvirioApplication.getApplication().getSharedPreferences();
        printLog("是否是温州用户："+sp.getBoolean("is_wz_user", true));
        return sp.getBoolean("is_wz_user", true);
    }

    private void reSet() {
        isUploading = false;
        // Clears the shared record, including any open-screen data gathered since this upload was
        // sent.
        adDataStatistics.reSet();
    }

    public void setBannerVideoEvent(AdBannerVideoEvent adBannerVideoEvent) {
        this.adBannerVideoEvent = adBannerVideoEvent;
    }

    public void addVideoBannerView(BannerViewInfo adViewModel) {
        videoBannerViewList.add(adViewModel);
    }

    private void printLog(String msg) {
        AppUtils.log(AdConstants.TAG, AdManager.class.getSimpleName() + ":   " + msg);
    }

}
