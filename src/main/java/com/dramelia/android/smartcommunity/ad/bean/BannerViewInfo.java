package com.dramelia.android.smartcommunity.ad.bean;

import android.view.View;

/**
 * @description: Banner广告展示View的结构体
 */
public class BannerViewInfo {
    public View view;                 //view视图
    public int playTime = 0;         //显示时长
    public boolean isVideo = false;  //是否为视屏
    /**
     * vendor and brand have no default and stay null until the loader sets them.
     */
    public String vendor;            //供应商
    public String brand;             //第三方交易市场
    public String id = "";           //BannerId
    public long createTime = 0l;      //创建时间
}
