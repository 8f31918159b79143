/*
 * Integer codes for the client platform: 1 for Android and 2 for iOS.
 */
package com.dramelia.android.smartcommunity.server.models.log;

public class DeviceType {
    public static final int T_ANDROID = 1;
    public static final int T_IOS=2;
}
