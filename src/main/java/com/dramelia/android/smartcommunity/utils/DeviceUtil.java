/*
 * Static helpers that use the application context from AppUtils to convert between dp and pixels
 * with the display density and to read the network operator name.
 */
package com.dramelia.android.smartcommunity.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dramelia.android.smartcommunity.common.AppUtils;

public class DeviceUtil {

    public static int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (int) (dp * AppUtils.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(int px) {
        return (int) (px / AppUtils.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 运营商名称，如“中国移动”
     */
    public static String getNetworkOperatorName() {
        TelephonyManager manager = (TelephonyManager) AppUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }
}
