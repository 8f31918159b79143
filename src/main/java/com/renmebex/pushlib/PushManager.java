/*
 * Keeps two process-wide static settings, a flag and a URL, which any caller reads or changes
 * through static accessors without creating an instance.
 */
package com.renmebex.pushlib;

public class PushManager {
    private static boolean sIsOpenPushUI = false;
    /**
     * Defaults to an empty string rather than null, until a setter stores another value.
     */
    private static String sOpenPushUIUrl = "";

    public static boolean isIsOpenPushUI() {
        return sIsOpenPushUI;
    }

    public static void setIsOpenPushUI(boolean sIsOpenPushUI) {
        PushManager.sIsOpenPushUI = sIsOpenPushUI;
    }

    public static String getOpenPushUIUrl() {
        return sOpenPushUIUrl;
    }

    public static void setOpenPushUIUrl(String sOpenPushUIUrl) {
        PushManager.sOpenPushUIUrl = sOpenPushUIUrl;
    }
}
