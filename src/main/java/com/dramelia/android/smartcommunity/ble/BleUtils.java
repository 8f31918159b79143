/*
 * Checks that the device is ready for BLE use and starts the user-facing step for the first
 * missing piece. On Android 6.0 and above it checks, in order, that a location provider is on,
 * that the location app ops allow access, and that Bluetooth is enabled; below 6.0 only Bluetooth
 * is checked. Each failure opens a dialog, a permission request or the enable prompt and returns
 * false, so callers must wait for the outcome and call again.
 */
package com.dramelia.android.smartcommunity.ble;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;

import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.common.GEvent;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class BleUtils {
    public final static int REQUEST_ENABLE_BT = 0x64;

    /**
     * Returns true only when every check passes. When Bluetooth is off it opens the system enable
     * prompt with REQUEST_ENABLE_BT and posts GEvent(4) three seconds later from a timer thread,
     * whatever the user chose.
     */
    public static boolean checkBLEPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        //检测定位服务是否开启
            boolean isLocEnable = isLocServiceEnable(activity);
            if (!isLocEnable) {
                showCheckLocationDialog(activity);
                return false;
            }
            // If either result is MODE_IGNORED, permissions are requested with code 1. Any other
            // value of checkResult except MODE_ALLOWED, including -1 from checkOp, leads to a
            // request with code 0. checkResult2 is used only for the ignored case.
            int checkResult = checkOp(activity, 2, AppOpsManager.OPSTR_FINE_LOCATION);
            int checkResult2 = checkOp(activity, 1, AppOpsManager.OPSTR_FINE_LOCATION);

            AppUtils.log("定位权限开启", "定位权限未开启222:" + checkResult + " ," + checkResult2);
            if (AppOpsManager.MODE_IGNORED == checkResult || AppOpsManager.MODE_IGNORED == checkResult2) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                return false;
            } else if (checkResult != AppOpsManager.MODE_ALLOWED) {
                activity.requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                }, 0);
                return false;
            }

            if (!BleClient.getInstance().isBTEnable()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new GEvent(4));
                    }
                }, 3000);
                return false;
            } else {
                return true;
            }
        } else {
            if (!BleClient.getInstance().isBTEnable()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new GEvent(4));
                    }
                }, 3000);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection with op, the calling uid and the
     * package name; outside a binder call that uid is the app's own. If reflection fails on API 23
     * and above, it falls back to AppOpsManagerCompat.noteOp for currentOp. Otherwise it returns
     * -1, which matches no AppOpsManager mode.
     */
    public static int checkOp(Context context, int op, String currentOp) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            Class c = object.getClass();
            try {
                Method method = c.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                return (Integer) method.invoke(object, op, Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();

                if (version >= Build.VERSION_CODES.M) {
                    return AppOpsManagerCompat.noteOp(context, currentOp, context.getApplicationInfo().uid, context.getPackageName());
                }

            }
        } else {
            return -1;
        }
        return -1;

    }

    //检测定位是否开启
    public static boolean isLocServiceEnable(Context context) {
        // Either the GPS or the network provider is enough; other providers are not checked.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * The confirm button opens the system location settings with request code 887 for the
     * activity's onActivityResult, and cancel only closes the dialog.
     */
    private static void showCheckLocationDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("使用蓝牙开门需要定位权限")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 887);
                }).setNegativeButton("取消", (dialog, which) -> {
            dialog.dismiss();
        }).create().show();
    }
}
