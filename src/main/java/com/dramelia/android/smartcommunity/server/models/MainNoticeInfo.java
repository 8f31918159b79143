/*
 * Plain holder of notice display fields, all public and mutable, with no behavior.
 */
package com.dramelia.android.smartcommunity.server.models;

/**
 * 主界面info
 *
 */

public class MainNoticeInfo {
    public String title;
    public String content;
    public String imgUrl;
    public String intentPageName;
    public boolean isShowBtn;//是否显示下面的占位条
}
