/*
 * Returns the active network's type constant from ConnectivityManager, or -1 when there is no
 * active network or it is not connected.
 */
package com.dramelia.android.smartcommunity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class IntenetUtil {

    /**
     * 当前网络类型 ConnectivityManager.TYPE_*，无网络时为 -1
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }
}
