/*
 * Read-only update descriptor: target version code and name, release message, download path and
 * forced-update flag.
 */
package com.dramelia.android.smartcommunity.server.models;

/**
 * 版本更新信息
 */
public class UpdateApkInfo {
    /**
     * Compare this with AppUtils.getVersionCode(context); e.g. 12 against an installed 11 means a
     * newer build.
     */
    private int versionCode;
    private String versionName;
    private String message;
    private String path;//APK 下载地址
    private int upfex;//1 强制更新

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getMessage() {
        return message;
    }

    public String getPath() {
        return path;
    }

    public int getUpfex() {
        return upfex;
    }
}
