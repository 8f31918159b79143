package com.dramelia.android.smartcommunity.ad.callback;

/**
 * @description: 广告加载资源的事件
 */
public interface AdEventCallback {

    /**
     * 加载完成
     */
    void onLoad();

    /**
     * 广告展示
     */
    void onShow();

    /**
     * 加载失败
     */
    void onError();

    /**
     * 广告点击
     */
    void onClick();

    /**
     * 广告关闭
     */
    void onDismiss();

}
