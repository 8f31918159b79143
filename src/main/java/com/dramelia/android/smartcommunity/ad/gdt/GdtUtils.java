/*
 * Drives the GDT ad SDK for two flows through one shared instance whose AdManager is set in
 * getInstance. loadOpenScreenAd shows a splash ad in a caller's container and reports exposure,
 * clicks and failures to AdManager and load, show, error and dismiss to the caller's
 * AdEventCallback. loadBannerAd requests native ads and turns each returned item into an inflated,
 * bound view through getBannerView, then hands the list to AdBannerViewCallBack. Banner clicks go
 * to AdManager with that banner's BannerViewInfo. An instance made with new instead of getInstance
 * has a null adManager, and every load path then fails on its first AdManager call.
 */
package com.dramelia.android.smartcommunity.ad.gdt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.ad.AdConstants;
import com.dramelia.android.smartcommunity.ad.AdManager;
import com.dramelia.android.smartcommunity.ad.bean.BannerViewInfo;
import com.dramelia.android.smartcommunity.ad.callback.AdBannerViewCallBack;
import com.dramelia.android.smartcommunity.ad.callback.AdEventCallback;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 腾讯广点通广告接入
 */
public class GdtUtils {

    /**
     * Created once, lazily, inside getInstance.
     */
    private static GdtUtils instance;

    private AdManager adManager;

    public static GdtUtils getInstance() {
        // Both the null check and the adManager assignment run under the class lock, so concurrent
        // first calls build one instance and every caller gets it with adManager already set.
        synchronized (GdtUtils.class) {
            if (instance == null) {
                instance = new GdtUtils();
                instance.adManager = AdManager.getInstance();
            }
        }
        return instance;
    }

    /*广点通开屏广告*/
    private SplashAD splashAD;

    /**
     * 获取广点通开屏广告数据
     *
     * @param activity      Activity对象
     * @param adContainer   显示广告容器
     * @param adEventCallback 广告资源事件回调
     */
    public void loadOpenScreenAd(Activity activity, ViewGroup adContainer, AdEventCallback adEventCallback) {
        // Marks GDT as the current vendor on the shared AdManager before the splash request
        // starts, so this is in place before any listener callback runs.
        adManager.setAdVendorType(AdConstants.AD_TYPE_GDT);

        //初始化开屏广告
        splashAD = new SplashAD(activity, "YOUR_GDT_SPLASH_POS_ID", new SplashADListener() {
            @Override
            public void onADDismissed() {    //广告关闭
                // Exposure end is recorded before the caller's onDismiss, pairing with
                // openScreenStartExposure in onADExposure.
                adManager.openScreenEndExposure();
                adEventCallback.onDismiss();
            }

            @Override
            public void onNoAD(AdError adError) {    //广告数据获取失败
                // The error code and message are joined, for example code 5004 with message m
                // gives "无数据_5004_m"; toError logs it and stores it as the splash play status, and
                // only then is the caller told onError.
                toError("无数据_" + adError.getErrorCode() + "_" + adError.getErrorMsg());
                adEventCallback.onError();
            }

            @Override
            public void onADClicked() {  //广告点击
                printLog("点击了广告");
                // A splash click only raises AdManager's click count; the caller's
                // AdEventCallback.onClick is not called on this path.
                adManager.addOpenScreenAdClickNum();
            }

            @Override
            public void onADExposure() { //广告播放
                // Exposure start is recorded before onShow, so AdManager has the start time before
                // the caller reacts.
                adManager.openScreenStartExposure();
                adEventCallback.onShow();
            }

            @Override
            public void onADLoaded(long l) {
                // onLoad fires when the SDK has the ad, before exposure and onShow.
                adEventCallback.onLoad();
            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onADTick(long l) {

            }
        }, 0);

        // Fetches and shows in one call; the splashAD field is replaced on each call to
        // loadOpenScreenAd.
        splashAD.fetchFullScreenAndShowIn(adContainer);
    }

    /**
     * 获取Banner广告数据
     *
     * @param activity      Activity对象
     * @param callBack 广告回调
     */
    public void loadBannerAd(Activity activity, AdBannerViewCallBack callBack) {

        // A new NativeUnifiedAD is built on every call, and results arrive later in this listener,
        // not as a return value.
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(activity, "YOUR_GDT_BANNER_POS_ID", new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                printLog("获取到数据：" + list.size());
                // When the SDK returns an empty list, callBack.onLoad is not called at all,
                // whereas onNoAD below reports an empty list.
                if (list.size() > 0) {
                    List<BannerViewInfo> views = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Items are converted in order, so views.get(i) is built from list.get(i).
                        views.add(getBannerView(activity, list.get(i)));
                    }
                    callBack.onLoad(views);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                printLog(adError.getErrorCode() + "_" + adError.getErrorMsg());
                // On failure the caller still gets onLoad, with an empty list, rather than no
                // callback.
                callBack.onLoad(new ArrayList<>());
            }
        });
        nativeUnifiedAD.setMaxVideoDuration(5);
        // Asks for AdConstants.AD_COUNT ads; the listener may receive fewer.
        nativeUnifiedAD.loadData(AdConstants.AD_COUNT);
    }

    //获取数据的view视图
    private BannerViewInfo getBannerView(Activity activity, NativeUnifiedADData data) {

        // One layout holds both the image views and the media view; each branch below hides the
        // set the ad type does not use.
        View adView = LayoutInflater.from(activity).inflate(R.layout.item_banner_img, null);

        NativeAdContainer adContainer = adView.findViewById(R.id.gdt_ad_container);
        ImageView img_poster = adView.findViewById(R.id.img_poster);
        TextView desc_txt = adView.findViewById(R.id.desc_txt);
        MediaView gdt_media_view = adView.findViewById(R.id.gdt_media_view);
        List<View> clickableViews = new ArrayList<>();

        // Final so the click listeners below can capture it; video clicks and ad clicks both
        // report this same object.
        final BannerViewInfo bannerViewInfo = new BannerViewInfo();
        bannerViewInfo.vendor = AdConstants.AD_TYPE_GDT;
        bannerViewInfo.brand = AdConstants.AD_BRAND_GDT;
        // createTime marks when the view was built, not when it is shown.
        bannerViewInfo.createTime = System.currentTimeMillis();

        // Pattern type 2 takes the video branch; every other value is handled as image and text.
        if (data.getAdPatternType() == 2) { //视频数据
            printLog("数据类型：视频 _______ " + data.getTitle());

            img_poster.setVisibility(View.GONE);
            desc_txt.setVisibility(View.GONE);

            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(1);//设置视频自动播放策略
            builder.setAutoPlayMuted(true);//设置自动播放时是否开启静音，当开启时无声音播放，反之，有声音播放
            builder.setDetailPageMuted(false);//设置进入广告详情页之后，播放视频是否静音
            builder.setNeedCoverImage(true);//设置是否需要自带的视频封面
            builder.setNeedProgressBar(true);//设置是否需要自带的进度条
            builder.setEnableDetailPage(true);//设置是否启用广告详情页
            builder.setEnableUserControl(false);//设置是否允许用户控制视频播放

            // The media listener only logs, except onVideoClicked, which reports the click to
            // AdManager.
            data.bindMediaView(gdt_media_view, builder.build(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    printLog("视频初始化");
                }

                @Override
                public void onVideoLoading() {
                    printLog("视频加载中");
                }

                @Override
                public void onVideoReady() {
                    printLog("视频已准备就绪");
                }

                @Override
                public void onVideoLoaded(int i) {
                    printLog("视频已加载");
                }

                @Override
                public void onVideoStart() {
                    printLog("视频开始播放");
                }

                @Override
                public void onVideoPause() {
                    printLog("视频暂停");
                }

                @Override
                public void onVideoResume() {
                    printLog("视频恢复");
                }

                @Override
                public void onVideoCompleted() {
                    printLog("视频播放完成");
                }

                @Override
                public void onVideoError(AdError adError) {
                    printLog("视频播放异常   =  " + adError.getErrorCode() + "_" + adError.getErrorMsg());

                }

                @Override
                public void onVideoStop() {
                    printLog("视频播放停止");
                }

                @Override
                public void onVideoClicked() {
                    printLog("视频被点击");
                    adManager.sendClickNumData(bannerViewInfo);
                }
            });

            // Play time is the video duration capped at 10, so 25 gives 10 and 6 gives 6.
            bannerViewInfo.playTime = Math.min(data.getVideoDuration(),10);
        } else {  //图文数据
            printLog("数据类型：图文 _______ " + data.getTitle() + "    _______    " + data.getPictureWidth() + "_" + data.getPictureHeight());

            gdt_media_view.setVisibility(View.GONE);
            desc_txt.setText(data.getTitle());
            Glide.with(activity).load(data.getImgUrl()).into(img_poster);
            // Only the poster is registered as clickable, and only for image ads; in the video
            // branch clickableViews stays empty.
            clickableViews.add(img_poster);

            // Image ads get the fixed AdConstants.BANNER_PALY_TIME instead of a per-ad duration.
            bannerViewInfo.playTime = AdConstants.BANNER_PALY_TIME;
        }

        //广告点击、曝光
        data.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                printLog("广告曝光");
            }

            @Override
            public void onADClicked() {
                printLog("广告被点击");
                adManager.sendClickNumData(bannerViewInfo);
            }

            @Override
            public void onADError(AdError adError) {
                printLog("广告播放异常   =  " + adError.getErrorCode() + "_" + adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {

            }
        });

        // Binding ties the SDK's exposure and click tracking to adContainer and the views in
        // clickableViews.
        data.bindAdToView(activity, adContainer, null, clickableViews, new ArrayList<>());

        // The whole inflated layout, not just the NativeAdContainer, becomes the banner's view.
        bannerViewInfo.view = adView;
        return bannerViewInfo;

    }

    /**
     * 开屏广告获取方法失败
     */
    public void toError(String errorMessage) {
        // Called from the splash onNoAD path: logs the message, then stores it as AdManager's
        // splash play status.
        printLog(errorMessage);
        adManager.setOpenScreenAdPlayStatus(errorMessage);
    }

    //打印日志
    private void printLog(String message) {
        // Every line is logged under the "ad_sdk" tag with the GDT brand as prefix.
        AppUtils.log("ad_sdk", AdConstants.AD_BRAND_GDT + ":   " + message);
    }

}
