/*
 * Serializable record of one feedback item: up to four picture strings, ids, text fields, a reply
 * flag and a result. Its read marker lives outside the object. isRead and setRead keep that marker
 * in the application's shared preferences under a key built from FEED_ID and feedId. The marker
 * therefore survives process restarts and is shared by every instance with the same feedId.
 */
package com.dramelia.android.smartcommunity.server.models;

import com.solvirio.SolvirioApplication;

import java.io.Serializable;
import java.util.Date;

/**
 * 相关联的实体类
 *
 */
public class ComplintFeedback implements Serializable {
    /**
     * A fixed value keeps earlier serialized copies readable after compatible field changes, such
     * as adding a field.
     */
    private static final long serialVersionUID = -565511089732131316L;
    //自定义的常量
    public static final String FEED_ID = "feed_id";
    //意见反馈类中的属性
    private String pic1;//图片1
    private String pic2;//图片2
    private String pic3;//图片3
    private String pic4;//图片4
    private long feedId;//id
    private long cmutyId;//社区id
    private long ownerId;//业主id
    private String spendTime;//创建时间
    private String title;//标题
    private String content;//内容
    private String iphone;//手机
    private int feedBackFlag;//是否已经回复
    private String feedBackResult;//反馈结果
    /**
     * handleTime is a Date while spendTime is a String, so the two are converted differently.
     */
    private Date handleTime;//处理时间


    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    public String getPic4() {
        return pic4;
    }

    public void setPic4(String pic4) {
        this.pic4 = pic4;
    }

    public long getFeedId() {
        return feedId;
    }

    /**
     * Changing feedId switches which read marker isRead and setRead use.
     */
    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public long getCmutyId() {
        return cmutyId;
    }

    public void setCmutyId(long cmutyId) {
        this.cmutyId = cmutyId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getSpendTime() {
        return spendTime;
    }

    public void setSpendTime(String spendTime) {
        this.spendTime = spendTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIphone() {
        return iphone;
    }

    public void setIphone(String iphone) {
        this.iphone = iphone;
    }

    public int getFeedBackFlag() {
        return feedBackFlag;
    }

    public void setFeedBackFlag(int feedBackFlag) {
        this.feedBackFlag = feedBackFlag;
    }

    public String getFeedBackResult() {
        return feedBackResult;
    }

    public void setFeedBackResult(String feedBackResult) {
        this.feedBackResult = feedBackResult;
    }

    public Date getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(Date handleTime) {
        this.handleTime = handleTime;
    }

    /**
     * Returns false for an item never marked; with feedId 42 the key is feed_id42.
     */
    public boolean isRead() {
        return SolvirioApplication.getApplication().getSharedPreferences().getBoolean(FEED_ID + feedId, false);
    }

    public void setRead(boolean value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following isRead already sees the new value.
        SolvirioApplication.getApplication().getSharedPreferences().edit().putBoolean(FEED_ID + feedId, value).apply();
    }
}
