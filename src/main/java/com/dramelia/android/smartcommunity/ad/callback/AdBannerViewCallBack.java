package com.dramelia.android.smartcommunity.ad.callback;

import com.dramelia.android.smartcommunity.ad.bean.BannerViewInfo;

import java.util.List;

/**
 * @description:  广告加载和关闭的回调
 */
public interface AdBannerViewCallBack {

    /**
     * 广告加载
     * @param views 加载到的广告视图
     */
    void onLoad(List<BannerViewInfo> views);

    /**
     * 广告关闭
     */
    void onClose(String brand);
}
