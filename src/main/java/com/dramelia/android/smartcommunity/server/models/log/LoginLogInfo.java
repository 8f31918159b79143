/*
 * Setter-only login record holding user id, device type, login time, OS model and version, app
 * version, phone and network type. Its JSON form comes from toString and is keyed by these field
 * names.
 */
package com.dramelia.android.smartcommunity.server.models.log;

import com.google.gson.Gson;

/**
 * 登录日志，toString() 即上报的 JSON
 */
public class LoginLogInfo {
    private long uid;
    private String dtype;
    private long loginTime;
    private String osMode;
    private String phone;
    private String osVer;
    private String softv;
    private String netType;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public void setOsMode(String osMode) {
        this.osMode = osMode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public void setSoftv(String softv) {
        this.softv = softv;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    @Override
    public String toString() {
        // Gson reads private fields directly, so no getters are needed. Unset longs appear as 0,
        // while unset strings are null and left out.
        return new Gson().toJson(this);
    }
}
