/*
 * Mutable record of one ad's vendor, click count, exposure start, play time, display count, status
 * and type, which the constructor and reSet return to fixed starting values.
 */
package com.dramelia.android.smartcommunity.ad.bean;

import com.dramelia.android.smartcommunity.ad.AdConstants;

public class AdDataStatistics {
    public String vendor = "";        //供应商（第三方）
    public int clickNum = 0;          //点击次数
    public long adStartExposureTime = 0l;       //开始曝光的时间
    public int adTotalPlayTime = 0;      //广告播放总时长
    public int displayCount = 0;         //播放了几次
    public String adPlayStatus = "";                    //广告播放状态
    public long createTime = 0l;            //数据创建时间
    public int advType = 0;            //广告类型

    public AdDataStatistics() {
        // Because reSet runs here, a new object starts with reSet's values: displayCount is 1, not
        // its initializer 0, and vendor is AdConstants.AD_TYPE_OWN.
        reSet();
    }

    //重置
    public void reSet() {
        vendor = AdConstants.AD_TYPE_OWN;
        adTotalPlayTime = 0;
        clickNum = 0;
        adPlayStatus = "";
        adStartExposureTime = 0l;
        displayCount = 1;
        advType = 0;
        createTime = 0l;
    }

}
