/*
 * Prize record that is Serializable with its fields, while three display flags live in the app's
 * shared preferences instead of in the object. Each flag's getter and setter read or write one
 * boolean under a key built from a prefix, an identifier and the phone number held in
 * MESSAGE_PHONE. A key that was never written reads as false.
 */
package com.dramelia.android.smartcommunity.server.models;

import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.SolvirioApplication;

import java.io.Serializable;

public class PrizesInfo implements Serializable {
    public static final String PRIZE_ID = "prizeId";
    public static final String EXPIRE_TIP = "expire_tip";
    /**
     * Evaluated once, when the class is first initialized, so every key built later uses the phone
     * returned at that moment.
     */
    public static final String MESSAGE_PHONE = LoginManager.getInstance().getPhone();
    public static final String MESSAGE_CODE = "pcode";
    private int prizeId;
    private String pname;
    private String pic;
    private int hasUsed;
    private String endTime;
    private String content;
    private String appImg;

    private String pcode;

    public int getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(int prizeId) {
        this.prizeId = prizeId;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getHasUsed() {
        return hasUsed;
    }

    public String getAppImg() {
        return appImg;
    }

    public void setAppImg(String appImg) {
        this.appImg = appImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHasUsed(int hasUsed) {
        this.hasUsed = hasUsed;
    }

    public boolean isRead() {
        // The key is "prizeId" + id + phone; for prizeId 7 and phone 555 that gives "prizeId7555".
        return SolvirioApplication.getApplication().getSharedPreferences().getBoolean(PRIZE_ID + prizeId+MESSAGE_PHONE, false);
    }

    public void setRead(boolean isRead) {
        // apply() saves in the background without blocking, and a read right after it already
        // returns the new value from memory.
        SolvirioApplication.getApplication().getSharedPreferences().edit().putBoolean(PRIZE_ID + prizeId+MESSAGE_PHONE, isRead).apply();
    }

    public boolean isExpireTip() {
        // The "expire_tip" prefix keeps this key apart from isRead's key; for prizeId 7 and phone
        // 555 it is "expire_tipprizeId7555".
        return SolvirioApplication.getApplication().getSharedPreferences().getBoolean(EXPIRE_TIP + PRIZE_ID  + prizeId + MESSAGE_PHONE, false);
    }

    public void setExpireTip(boolean isExpireTip) {
        SolvirioApplication.getApplication().getSharedPreferences().edit().putBoolean(EXPIRE_TIP + PRIZE_ID  + prizeId + MESSAGE_PHONE, isExpireTip).apply();
    }

    public boolean homepageRead() {
        // Keyed by pcode rather than prizeId, so prizes sharing a code share this flag, and a null
        // pcode becomes the text "null" in the key.
        return SolvirioApplication.getApplication().getSharedPreferences().getBoolean(MESSAGE_CODE + pcode + MESSAGE_PHONE, false);
    }

    public void setHomepageRead(boolean homepageRead) {
        SolvirioApplication.getApplication().getSharedPreferences().edit().putBoolean(MESSAGE_CODE + pcode + MESSAGE_PHONE, homepageRead).apply();
    }
}
