package com.dramelia.android.smartcommunity.ad.bean;

/**
 * @description: 自有Banner广告数据
 */
public class OwnBannerAdInfo {
    public String id; //id
    public String cmutyId; //小区id
    public String cityId; //市id
    public String resourcesType; //资源类型
    public String resourcesUrl; //资源地址
    /**
     * Kept as text, unlike the int stopTime, so parse it before using it as a number.
     */
    public String displayTime; //展示时长
    public String targetUrl; //目标网址
    public String bannerStatus; //是否开启
    public String bannerStatusStr; //中文的状态描述
    public String examineStatus; //审核状态
    public String examineStatusStr; //中文的状态描述
    public String createTime; //创建时间
    public int stopTime; //停留时间
    public String platform; //平台
    public String platformStr; //平台名字
    public String adName; //广告名称
    public String updateTime; //更新时间
    public boolean delFlag; //是否被删除
    /**
     * Ordering is carried by both playOrder and sortNum.
     */
    public int playOrder; //排序
    public String resourcesTypeStr; //中文的状态描述
    public String expireTime; //过期时间
    public int sortNum; //排序
}
