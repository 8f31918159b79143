/*
 * On every broadcast it receives, starts AppActivityService. It uses startForegroundService on
 * Android O and later, which is why that service calls startForeground in its onCreate, and plain
 * startService before O.
 */
package com.dramelia.android.smartcommunity.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class ActivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("onReceive", "接收到广播");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, AppActivityService.class));
        } else {
            context.startService(new Intent(context, AppActivityService.class));
        }
    }
}
