/*
 * Loads Pangle splash and template banner ads through the TTAdSdk and adapts their callbacks to
 * this app's AdManager and callback interfaces. For a splash ad, the vendor type is recorded
 * first, then a splash slot is requested with a 5000 timeout. A loaded ad's view is placed in the
 * caller's container, clicks are counted and exposure is started before AdEventCallback.onShow.
 * Failures go through toError, which logs them and stores the message as the splash play status,
 * before onError is called. Banners are requested as AD_COUNT express ads sized to the screen
 * width. Each one is wrapped in a BannerViewInfo whose click reports to AdManager, and the list
 * goes back through AdBannerViewCallBack.onLoad, empty on error.
 */
package com.dramelia.android.smartcommunity.ad.pangle;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dramelia.android.smartcommunity.ad.AdConstants;
import com.dramelia.android.smartcommunity.ad.AdManager;
import com.dramelia.android.smartcommunity.ad.bean.BannerViewInfo;
import com.dramelia.android.smartcommunity.ad.callback.AdBannerViewCallBack;
import com.dramelia.android.smartcommunity.ad.callback.AdEventCallback;
import com.dramelia.android.smartcommunity.common.App;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.utils.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class PangleUtils {

    /**
     * Single shared instance; getInstance creates it under the class lock and gives it the
     * AdManager singleton.
     */
    private static PangleUtils pangleUtils;
    private AdManager adManager;

    public static PangleUtils getInstance() {
        synchronized (PangleUtils.class) {
            if (pangleUtils == null) {
                pangleUtils = new PangleUtils();
                pangleUtils.adManager = AdManager.getInstance();
            }
        }
        return pangleUtils;
    }


    /**
     * 加载开屏广告
     */
    public void loadOpenScreenAd(Activity act, ViewGroup container, AdEventCallback adEventCallback) {
        // Set before the request is sent, so AdManager knows the active vendor even when loading
        // fails.
        adManager.setAdVendorType(AdConstants.AD_TYPE_PANGLE);
        // Splash slot with the configured code id, splash button style 2 and an accepted image
        // size of 1080 by 1920.
        AdSlot adSlot = new AdSlot.Builder()
                // 广告代码位ID
                .setCodeId("887534449")
                // 设置开屏按钮样式
                .setSplashButtonType(2)
                .setImageAcceptedSize(1080, 1920)
                .build();

        // 加载开屏广告
        TTAdSdk.getAdManager().createAdNative(act).loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                // SDK errors are reported as "code_message", recorded on AdManager, and then end
                // the splash through onError.
                toError(i + "_" + s);
                adEventCallback.onError();
            }

            @Override
            public void onTimeout() {
                toError("请求超时");
                adEventCallback.onError();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {

                // A null ad counts as a failed load, so the caller still gets exactly one onError.
                if (ttSplashAd == null) {
                    toError("获取数据异常：返回的数据 null ");
                    adEventCallback.onError();
                    return;
                }

                View splashView = ttSplashAd.getSplashView();
                // The container is checked only after the ad has loaded; without it the ad view
                // has no place to go and the load is reported as failed.
                if (container == null) {
                    toError("容器空");
                    adEventCallback.onError();
                    return;
                }
                container.addView(splashView);

                // Turns off the SDK's own countdown; the skip and time-over handlers below are
                // left empty.
                ttSplashAd.setNotAllowSdkCountdown();

                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        printLog("点击了开屏===========");
                        // Each splash click raises AdManager's splash click count.
                        adManager.addOpenScreenAdClickNum();
                    }

                    @Override
                    public void onAdShow(View view, int i) {

                    }

                    @Override
                    public void onAdSkip() {

                    }

                    @Override
                    public void onAdTimeOver() {

                    }
                });

                // Exposure is started on AdManager before the caller is told the splash is
                // showing.
                adManager.openScreenStartExposure();
                adEventCallback.onShow();
            }
        }, 5000);
    }

    /**
     * 加载Banner模板广告
     */
    public void loadBannerAd(Activity activity, AdBannerViewCallBack callBack) {

        // Screen size comes from the application's display metrics, not from the activity passed
        // in.
        DisplayMetrics dm = App.getApplication().getResources().getDisplayMetrics();

        // 加载Banner广告
        TTAdSdk.getAdManager()
                .createAdNative(activity)
                .loadBannerExpressAd(new AdSlot.Builder()
                        // 广告位ID
                        .setCodeId("946510795")
                        .setSupportDeepLink(true)
                        .setAdCount(AdConstants.AD_COUNT)
                        .setExpressViewAcceptedSize(DeviceUtil.px2dip(dm.widthPixels), 140)
                        .build(), new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        printLog(i + "_" + s);
                        callBack.onLoad(new ArrayList<>());
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        // Logs how many express ads were returned; the requested count is
                        // AdConstants.AD_COUNT.
                        printLog("数据：" + list.size());

                        List<BannerViewInfo> bannerViews = new ArrayList<>();

                        for (int i = 0; i < list.size(); i++) {
                            View expressAdView = list.get(i).getExpressAdView();

                            // Each ad gets its own BannerViewInfo, and the click listener below
                            // captures that one, so clicks are reported for the right banner.
                            BannerViewInfo bannerViewInfo = new BannerViewInfo();
                            bannerViewInfo.view = expressAdView;
                            bannerViewInfo.brand = AdConstants.AD_BRAND_PANGLE;
                            // Pangle banners use the shared BANNER_PALY_TIME constant as their
                            // play time.
                            bannerViewInfo.playTime = AdConstants.BANNER_PALY_TIME;
                            bannerViewInfo.vendor = AdConstants.AD_TYPE_PANGLE;
                            bannerViewInfo.createTime = System.currentTimeMillis();

                            list.get(i).setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {

                                    printLog("被点击");

                                    adManager.sendClickNumData(bannerViewInfo);
                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                    printLog("开始曝光");
                                }

                                @Override
                                public void onRenderFail(View view, String s, int i) {
                                    printLog("广告渲染失败   =   " + s);
                                }

                                @Override
                                public void onRenderSuccess(View view, float v, float v1) {
                                    printLog("广告渲染成功 ");
                                }
                            });

                            bannerViews.add(bannerViewInfo);
                            // render is requested after the banner is added; onLoad below is
                            // called right after the loop, not from onRenderSuccess.
                            list.get(i).render();
                        }

                        callBack.onLoad(bannerViews);
                    }
                });

    }

    /**
     * Public so other code can report splash failures the same way: the message is logged and
     * stored as AdManager's splash play status.
     */
    public void toError(String msg) {
        printLog(msg);
        adManager.setOpenScreenAdPlayStatus(msg);
    }


    private void printLog(String msg) {
        AppUtils.log("ad_sdk", AdConstants.AD_BRAND_PANGLE + ":   " + msg);
    }
}
