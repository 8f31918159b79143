/*
 * Adapts the dydroid ad SDK's splash and feed-list ads to AdManager and this app's callback
 * interfaces. loadOpenScreenAd records the vendor type, builds a SplashAdLoader bound to the
 * caller's container and keeps it so releaseOpenScrren can free it. Its load, click, show,
 * dismiss, skip and error events become AdManager counters or exposure calls and AdEventCallback
 * calls. Banners can be built in two ways. loadBannerAd takes native ad data, fills the
 * item_banner_img layout itself and binds it with the SDK. loadBannerAd2 takes views that the SDK
 * renders at a height of 80 and keeps its loader for releaseBanner. Both loader fields hold only
 * the most recent loader, so each release call acts on the last one created.
 */
package com.dramelia.android.smartcommunity.ad.sm;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dydroid.ads.c.ADError;
import com.dydroid.ads.c.NativeADData;
import com.dydroid.ads.c.NativeADListener;
import com.dydroid.ads.c.feedlist.ADSize;
import com.dydroid.ads.c.feedlist.ADView;
import com.dydroid.ads.c.feedlist.FeedListADListener;
import com.dydroid.ads.c.feedlist.FeedListAdViewLoader;
import com.dydroid.ads.c.feedlist.FeedListNativeADListener;
import com.dydroid.ads.c.feedlist.FeedListNativeAdLoader;
import com.dydroid.ads.c.splash.SplashADListener;
import com.dydroid.ads.c.splash.SplashAdLoader;
import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.ad.AdConstants;
import com.dramelia.android.smartcommunity.ad.AdManager;
import com.dramelia.android.smartcommunity.ad.bean.BannerViewInfo;
import com.dramelia.android.smartcommunity.ad.callback.AdBannerViewCallBack;
import com.dramelia.android.smartcommunity.ad.callback.AdEventCallback;
import com.dramelia.android.smartcommunity.common.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SMUtils {

    /**
     * Single shared instance; getInstance creates it under the class lock and gives it the
     * AdManager singleton.
     */
    private static SMUtils smUtils;
    private AdManager adManager;
    /**
     * Splash loader from the last loadOpenScreenAd call; a new call replaces it, and
     * releaseOpenScrren releases only this one.
     */
    private SplashAdLoader splashAdLoader;


    public static SMUtils getInstance() {
        synchronized (SMUtils.class) {
            if (smUtils == null) {
                smUtils = new SMUtils();
                smUtils.adManager = AdManager.getInstance();
            }
        }
        return smUtils;
    }

    public void loadOpenScreenAd(Activity activity, ViewGroup container, AdEventCallback adEventCallback) {
        // Set before the loader is created, so AdManager's vendor type is already this SDK when
        // any callback runs.
        adManager.setAdVendorType(AdConstants.AD_TYPE_SM);

        // The loader is given the splash slot id, the value 5000 and the container; the two null
        // arguments are passed through unchanged.
        splashAdLoader = new SplashAdLoader(activity,
                "D2990002", 5000, container, null, null,
                new SplashADListener() {
                    @Override
                    public void onADLoaded() {
                        adEventCallback.onLoad();
                    }

                    @Override
                    public void onADClicked() {
                        printLog("_______ 点击了开屏广告");
                        // Each click raises AdManager's splash click count before the caller's
                        // onClick.
                        adManager.addOpenScreenAdClickNum();
                        adEventCallback.onClick();
                    }

                    @Override
                    public void onADExposure() {

                    }

                    @Override
                    public void onADError(ADError adError) {
                        // Builds "code_detail" from the error message, or from the ext message
                        // when that is empty. With neither, the text becomes only the
                        // unknown-error text, without the code. The status stored on AdManager
                        // adds the code again: code 7 with message "x" gives errorMsg "7_x" and
                        // status "7_7_x".
                        if (adError != null) {

                            String errorMsg = adError.getErrorCode() + "";

                            if (!TextUtils.isEmpty(adError.getErrorMessage())) {
                                errorMsg = errorMsg + "_" + adError.getErrorMessage();
                            } else if (!TextUtils.isEmpty(adError.getExtMessage())) {
                                errorMsg = errorMsg + "_" + adError.getExtMessage();
                            } else {
                                errorMsg = "未知错误";
                            }

                            adManager.setOpenScreenAdPlayStatus(adError.getErrorCode() + "_" + errorMsg);
                            printLog("_______ 加载开屏广告失败  =  " + errorMsg);
                        } else {
                            printLog("_______ 加载开屏广告失败");
                        }
                        // Reached for both null and non-null errors, so every error event ends
                        // with one onError.
                        adEventCallback.onError();
                    }

                    @Override
                    public void onADShow() {
                        adManager.openScreenStartExposure();
                        adEventCallback.onShow();
                    }

                    @Override
                    public void onADDismissed() {
                        printLog("_______ 关闭");
                        // AdManager is told about the dismissal before the caller, so its splash
                        // state is up to date when onDismiss runs.
                        adManager.openScreenDismissed();
                        adEventCallback.onDismiss();
                    }

                    @Override
                    public void onADSkip() {
                        printLog("_______ 跳过");
                        // A skip ends exposure on AdManager and reaches the caller as onError, not
                        // onDismiss.
                        adManager.openScreenEndExposure();
                        adEventCallback.onError();
                    }
                });

        splashAdLoader.load();

    }

    /**
     * Frees the SDK splash loader if one was created; calling it before any load does nothing.
     */
    public void releaseOpenScrren() {
        if (splashAdLoader != null) {
            splashAdLoader.release();
        }
    }

    /**
     * Requests AD_COUNT native ads and builds each banner view locally. The loader is a local
     * object, so releaseBanner does not reach it.
     */
    public void loadBannerAd(Activity activity, AdBannerViewCallBack callBack) {
        new FeedListNativeAdLoader(
                activity,
                "D2990003",
                AdConstants.AD_COUNT,
                null,
                new FeedListNativeADListener() {
                    @Override
                    public void onAdLoaded(List<NativeADData> list) {
                        printLog("获取到Banner广告数据： " + list.size());

                        List<BannerViewInfo> found = new ArrayList<>();

                        for (int i = 0; i < list.size(); i++) {
                            // One banner per ad in SDK order; onLoad gets the full list at once.
                            found.add(getBannerView(activity, list.get(i)));
                        }

                        callBack.onLoad(found);
                    }

                    @Override
                    public void onADError(ADError adError) {
                        printLog("播放异常     =     " + adError.getErrorMessage());
                        // On error the caller still gets onLoad, with an empty list.
                        callBack.onLoad(new ArrayList<>());
                    }
                },
                true
        ).load();
    }

    /**
     * Inflates item_banner_img, shows the ad's title and its image loaded with Glide, and binds
     * the layout to the ad with the poster and text views passed as the view list. Clicks reported
     * through the NativeADListener are forwarded to AdManager for this banner.
     */
    private BannerViewInfo getBannerView(Activity activity, NativeADData ad) {

        View inflate = LayoutInflater.from(activity).inflate(R.layout.item_banner_img, null);
        ImageView posterView = inflate.findViewById(R.id.img_poster);
        TextView textView = inflate.findViewById(R.id.desc_txt);
        textView.setText(ad.getTitle());


        Glide.with(activity).load(ad.getImageUrl()).into(posterView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
        // The ad is attached to the activity before bindView is called.
        ad.attach(activity);
        ArrayList<View> list = new ArrayList<>();
        list.add(posterView);
        list.add(textView);

        BannerViewInfo bannerViewInfo = new BannerViewInfo();
        bannerViewInfo.brand = AdConstants.AD_BRAND_SM;
        bannerViewInfo.playTime = AdConstants.BANNER_PALY_TIME;
        bannerViewInfo.createTime = System.currentTimeMillis();
        bannerViewInfo.vendor = AdConstants.AD_TYPE_SM;

        View bindView = ad.bindView(inflate, null, params, list, new NativeADListener() {
            @Override
            public void onADExposed() {
                printLog("开始曝光");
            }

            @Override
            public void onADClicked() {
                printLog("被点击");
                adManager.sendClickNumData(bannerViewInfo);
            }

            @Override
            public void onADError(ADError adError) {
                printLog("播放异常 " + adError);
            }
        });
        // The bound view is tagged with the ad's image URL.
        bindView.setTag(ad.getImageUrl());

        // The view returned by bindView is the one stored, not the inflated layout.
        bannerViewInfo.view = bindView;
        return bannerViewInfo;
    }


    /**
     * Loader from the last loadBannerAd2 call, kept so releaseBanner can free it; each call
     * replaces it.
     */
    private FeedListAdViewLoader feedListAdViewLoader;

    /**
     * Lets the SDK build and render the banner views itself, at width -1 and height 80 as passed
     * to ADSize.
     */
    public void loadBannerAd2(Activity activity, AdBannerViewCallBack callBack) {

        int hp = 80;

        ADSize size = new ADSize(-1, hp);

        feedListAdViewLoader = new FeedListAdViewLoader(
                activity,
                "D2990003",
                AdConstants.AD_COUNT,
                size,
                new FeedListADListener() {
                    @Override
                    public void onAdLoaded(List<ADView> list) {
                        printLog("获取到Banner广告数据： " + list.size());

                        List<BannerViewInfo> found = new ArrayList<>();

                        for (int i = 0; i < list.size(); i++) {
                            ADView adView = list.get(i);
                            // Each ADView is rendered before its view is taken for the
                            // BannerViewInfo.
                            adView.render();

                            // Only view, brand and createTime are set on this path; vendor and
                            // playTime keep BannerViewInfo's defaults.
                            BannerViewInfo bannerViewInfo = new BannerViewInfo();
                            bannerViewInfo.view = adView.getView();
                            bannerViewInfo.brand = AdConstants.AD_BRAND_SM;
                            bannerViewInfo.createTime = System.currentTimeMillis();

                            found.add(bannerViewInfo);
                        }

                        callBack.onLoad(found);
                    }

                    @Override
                    public void onAdClicked(ADView adView) {
                        printLog("Banner广告被点击");
                    }

                    @Override
                    public void onAdDismissed(ADView adView) {
                        printLog("广告关闭");
                        callBack.onClose(AdConstants.AD_BRAND_SM);
                    }

                    @Override
                    public void onADExposed(ADView adView) {
                        printLog("Banner开始曝光");
                    }

                    @Override
                    public void onVideoLoad() {
                        printLog("视频加载");
                    }

                    @Override
                    public void onVideoPause() {
                        printLog("视频暂停");
                    }

                    @Override
                    public void onVideoStart() {
                        printLog("视频启动");
                    }

                    // On this path errors are only logged; onLoad is not called when loading
                    // fails.
                    @Override
                    public void onADError(ADError adError) {
                        printLog("播放异常     =     " + adError.getErrorMessage());
                    }
                },
                true
        );

        feedListAdViewLoader.load();
    }

    /**
     * Frees the last feed-list loader made by loadBannerAd2, if any.
     */
    public void releaseBanner() {
        if (feedListAdViewLoader != null)
            feedListAdViewLoader.release();
    }


    /**
     * Log lines go under the "ad_sdk" tag, prefixed with this SDK's brand constant.
     */
    private void printLog(String msg) {
        AppUtils.log("ad_sdk", AdConstants.AD_BRAND_SM + ":   " + msg);
    }
}
