/*
 * Fetches the platform's own banner ads through GetOwnBannerAdApi and turns each record into a
 * BannerViewInfo that wraps an inflated banner view, then passes the list to the caller's
 * AdBannerViewCallBack. A record with resourcesType "1" becomes a muted video banner; any other
 * value becomes an image banner loaded with Glide. Video banners are also registered with the
 * shared AdManager, and their prepare, completion and error events are forwarded to AdManager's
 * adBannerVideoEvent hook when one is set. A click on any banner reports to AdManager and opens
 * targetUrl in WebPageActivity when it is not empty.
 */
package com.dramelia.android.smartcommunity.ad.own;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dramelia.android.smartcommunity.R;
import com.dramelia.android.smartcommunity.ad.AdConstants;
import com.dramelia.android.smartcommunity.ad.AdManager;
import com.dramelia.android.smartcommunity.ad.bean.BannerViewInfo;
import com.dramelia.android.smartcommunity.ad.bean.OwnBannerAdInfo;
import com.dramelia.android.smartcommunity.ad.callback.AdBannerViewCallBack;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.api.GetOwnBannerAdApi;
import com.dramelia.android.smartcommunity.ui.WebPageActivity;
import com.dramelia.android.smartcommunity.view.CustomVideoView;

import java.util.ArrayList;
import java.util.List;

public class OwnUtils {

    /**
     * Single shared instance, created by getInstance together with its AdManager reference.
     */
    private static OwnUtils ownUtils;
    private AdManager adManager;

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls share one
     * object with adManager already set.
     */
    public static OwnUtils getInstance() {
        synchronized (OwnUtils.class) {
            if (ownUtils == null) {
                ownUtils = new OwnUtils();
                ownUtils.adManager = AdManager.getInstance();
            }
        }
        return ownUtils;
    }


    /**
     * Requests the ad list from the server and answers through callBack.onLoad, with an empty list
     * when no data comes back, so a caller always gets a list to lay out.
     */
    public void getOwnBannerAd(Activity activity, AdBannerViewCallBack callBack) {
        new GetOwnBannerAdApi((code, message, data, total) -> {

            if (data == null) {
                printLog("获取平台自发广告数据： null");
                callBack.onLoad(new ArrayList<>());
                return;
            }

            // Logs the response code, message and the data serialized with AdManager's Gson
            // instance.
            printLog("获取平台自发广告数据：" + code + "___" + message + "_____" + adManager.gson.toJson(data));

            // Unchecked cast: the API's data is taken to be a list of OwnBannerAdInfo records.
            List<OwnBannerAdInfo> newsAdInfoList = (List<OwnBannerAdInfo>) data;

            List<BannerViewInfo> found = new ArrayList<>();

            // Builds one banner per record in server order, so found has exactly as many entries
            // as the response list.
            for (int i = 0; i < newsAdInfoList.size(); i++) {
                found.add(getBannerView(activity, newsAdInfoList.get(i)));
            }

            callBack.onLoad(found);

        }).toServer();
    }

    /**
     * Inflates item_banner_img and shows only the part of it that fits the record: the video view
     * for type "1", the poster image otherwise. It fills in the BannerViewInfo metadata and
     * attaches a click handler to the whole inflated view.
     */
    private BannerViewInfo getBannerView(Activity activity, OwnBannerAdInfo ownBannerAdInfo) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.item_banner_img, null);
        ImageView posterView = inflate.findViewById(R.id.img_poster);
        TextView textView = inflate.findViewById(R.id.desc_txt);
        CustomVideoView videoView = inflate.findViewById(R.id.video_view);

        BannerViewInfo bannerViewInfo = new BannerViewInfo();
        // The record's stopTime is used as the banner's play time.
        bannerViewInfo.playTime = ownBannerAdInfo.stopTime;
        bannerViewInfo.brand = AdConstants.AD_BRAND_OWN;
        bannerViewInfo.vendor = AdConstants.AD_TYPE_OWN;
        bannerViewInfo.createTime = System.currentTimeMillis();

        if (ownBannerAdInfo.resourcesType.equals("1")) {
            printLog("数据类型：视频 _______ " + ownBannerAdInfo.adName);

            posterView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);

            bannerViewInfo.isVideo = true;
            // The record id is copied only for video banners; image banners keep BannerViewInfo's
            // default id.
            bannerViewInfo.id = ownBannerAdInfo.id;

            videoView.setVideoURI(Uri.parse(ownBannerAdInfo.resourcesUrl));


            videoView.setOnErrorListener((mp, what, extra) -> {

                printLog("视频播放错误  ");

                if (adManager.adBannerVideoEvent != null)
                    adManager.adBannerVideoEvent.onError(videoView);

                return false;
            });

            videoView.setOnCompletionListener(mp -> {

                printLog("视频播放完成");

                if (adManager.adBannerVideoEvent != null)
                    adManager.adBannerVideoEvent.onCompleted(videoView);
            });

            videoView.setOnPreparedListener(mp -> {

                printLog("视频准备完成");

                // Sets both channel volumes to zero so video banners always play muted.
                mp.setVolume(0.0f, 0.0f);

                if (adManager.adBannerVideoEvent != null)
                    adManager.adBannerVideoEvent.onPrepared(videoView);
            });

        } else {

            printLog("数据类型：图文 _______ " + ownBannerAdInfo.adName);

            posterView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            // The ad name is set on the text view even though the view stays hidden.
            textView.setText(ownBannerAdInfo.adName);

            Glide.with(activity).load(ownBannerAdInfo.resourcesUrl).into(posterView);
            bannerViewInfo.isVideo = false;
        }


        inflate.setOnClickListener(v -> {

            // The click is reported first, so it is counted even when there is no target URL to
            // open.
            adManager.sendClickNumData(bannerViewInfo);

            if (!TextUtils.isEmpty(ownBannerAdInfo.targetUrl)) {
                WebPageActivity.start(activity, ownBannerAdInfo.adName, ownBannerAdInfo.targetUrl, false);
            }
        });

        // The view is stored before registration, so AdManager receives a BannerViewInfo that
        // already holds its view.
        bannerViewInfo.view = inflate;

        // Only video banners are handed to AdManager's video list; image banners are returned to
        // the caller only.
        if (ownBannerAdInfo.resourcesType.equals("1")) {
            adManager.addVideoBannerView(bannerViewInfo);
        }

        return bannerViewInfo;
    }


    /**
     * Log lines go under the "ad_sdk" tag with AdManager's simple class name as prefix.
     */
    private void printLog(String msg) {
        AppUtils.log("ad_sdk", AdManager.class.getSimpleName() + ":   " + msg);
    }
}
