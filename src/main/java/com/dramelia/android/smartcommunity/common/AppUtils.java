/*
 * Static helpers built on the application context: debug logging, toasts that are always shown on
 * the main thread through Dispatcher, version lookups on the app's own package, and device id and
 * serial queries.
 */
package com.dramelia.android.smartcommunity.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dramelia.android.smartcommunity.thread.Dispatcher;
import com.solvirio.SolvirioApplication;

public class AppUtils {

    /**
     * Returns the base class's static application; callers such as Constants depend on it being
     * set before first use.
     */
    public static Context getContext() {
        return SolvirioApplication.getApplication();
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void toast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    public static void toastLong(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    /**
     * 任意线程可调用，在主线程显示
     */
    public static void toast(String msg, int duration) {
        // Runs at once when called on the main thread; otherwise the toast is posted there, with
        // msg and duration captured by the lambda.
        Dispatcher.runOnUiThread(() -> Toast.makeText(getContext(), msg, duration).show());
    }

    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for basic package info only; a missing package gives an empty string
            // rather than null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Same lookup as getVersionName, with 0 as the fallback.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getDeviceId(Context context) {
        return SolvirioApplication.getDeviceId(context);
    }

    public static String getSerialNumber() {
        // Reads a static platform field, so no context is needed.
        return Build.SERIAL;
    }
}
