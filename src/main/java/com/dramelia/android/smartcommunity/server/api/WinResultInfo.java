/*
 * Holds one prize result from the server, and records in the application's shared preferences
 * whether it has been read on the home page for a given phone.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.SolvirioApplication;

import java.io.Serializable;

public class WinResultInfo implements Serializable {
    private int code;
    private int prizeId;
    private String appImg;
    private String appDetailImg;
    private String pcode;
    public static final String MESSAGE_CODE = "pcode";
    /**
     * Evaluated once when the class is initialized, so every key built from it uses the phone
     * known at that moment, even if the login changes later.
     */
    public static final String MESSAGE_PHONE = LoginManager.getInstance().getPhone();
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(int prizeId) {
        this.prizeId = prizeId;
    }

    public String getAppImg() {
        return appImg;
    }

    public void setAppImg(String appImg) {
        this.appImg = appImg;
    }

    public String getAppDetailImg() {
        return appDetailImg;
    }

    public void setAppDetailImg(String appDetailImg) {
        this.appDetailImg = appDetailImg;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    /**
     * The key is "pcode" + pcode + phone, so pcode "P7" gives "pcodeP7" followed by the phone. A
     * missing entry reads as false, and a null pcode becomes the text "null" in the key.
     */
    public boolean homepageRead() {
        return SolvirioApplication.getApplication().getSharedPreferences().getBoolean(MESSAGE_CODE + pcode + MESSAGE_PHONE, false);
    }

    public void setHomepageRead(boolean homepageRead) {
        SolvirioApplication.getApplication().getSharedPreferences().edit().putBoolean(MESSAGE_CODE + pcode + MESSAGE_PHONE, homepageRead).apply();
    }
}
