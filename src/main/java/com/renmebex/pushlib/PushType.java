/*
 * Gives each push channel constant a fixed integer code.
 */
package com.renmebex.pushlib;

/**
 * 1：华为，2：小米，3：魅族，4：OPPO，5：VIVO, 6:极光Android
 */
public enum PushType {
    HUAEWEI(1), MIUI(2), MEIZU(3), OPPO(4), VIVO(5), JPUSH_ANDROID(6);
    private int type;

    PushType(int type) {
        this.type = type;
    }

    /**
     * Returns the code passed to the constructor, e.g. 6 for JPUSH_ANDROID.
     */
    public int getDeviceType() {
        return type;
    }
}
