/*
 * Application entry point that sets up process-wide state when the app starts and exposes it to
 * the rest of the code. onCreate initialises xUtils, computes a hashed device id, registers the
 * activity tracker, opens the "setting_shared" preferences and caches screen metrics and version
 * info in static fields. Later calls depend on that setup: key-value helpers use the preferences,
 * getDpiPx uses the cached density, and the dialog helpers use the tracker's current activity as
 * their host. The loading dialog is held in a field so that at most one shows at a time.
 */
package com.solvirio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.solvirio.view.dialog.LoadingDialog;
import com.solvirio.view.dialog.MessageNoticeDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.xutils.x;

public class SolvirioApplication extends Application  {
    /**
     * Screen and version statics stay at their defaults until onCreate fills them.
     */
    public static int APP_LIVE_FLG = -1;
    public static float ScreenDensity;
    public static int ScreenWidth;
    public static int ScreenHeight;
    public static int versionCode;
    public static String versionName = "";
    private static SolvirioApplication application;
    private static String deviceId;
    /**
     * Static, so the token set through any instance is shared process-wide.
     */
    private static String deviceToken = "";
    private ActivityLifecycleCallbacksImp activityLifecycleManager;
    protected SharedPreferences sharedPreferences;
    private LoadingDialog loadingDialog;

    public static SolvirioApplication getApplication() {
        return application;
    }

    public static String getDeviceID() {
        return deviceId;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public ActivityLifeManager getActivityLifeManager() {
        return activityLifecycleManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils has to be initialised before the tracker's view injection and the image loader
        // run.
        x.Ext.init(this);
        x.Ext.setDebug(false);
        application = this;
        deviceId = makeDevId();
        activityLifecycleManager = new ActivityLifecycleCallbacksImp(this);
        // Registering here, in the application's onCreate, lets the tracker record every activity
        // the app creates.
        this.registerActivityLifecycleCallbacks(activityLifecycleManager);
        sharedPreferences = getSharedPreferences("setting_shared", MODE_PRIVATE);


        {
            DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
            ScreenDensity = mDisplayMetrics.density;
            ScreenWidth = mDisplayMetrics.widthPixels;
            ScreenHeight = mDisplayMetrics.heightPixels;
        }
        // 初始化版本号
        {
            PackageManager pm = getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                versionCode = pi.versionCode;
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void setLocalData(String key, String v) {
        getSharedPreferences().edit().putString(key, v).apply();
    }

    public void setLongLocalData(String key, long v) {
        getSharedPreferences().edit().putLong(key, v).apply();
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        SolvirioApplication.deviceToken = deviceToken;
    }

    public void removeLocalData(String key) {
        getSharedPreferences().edit().remove(key).apply();
    }

    public String getLocalData(String key) {
        // Missing keys read as an empty string, and missing long values as -1 below.
        return getSharedPreferences().getString(key, "");
    }

    public long getLocalLongData(String key) {
        return getSharedPreferences().getLong(key, -1);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // At moderate memory pressure every activity except the bottom one is finished.
        if (level == TRIM_MEMORY_MODERATE) {
            activityLifecycleManager.goHomeActivity();
        }
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm =
                (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        String tmDevice = null;
        try {
            // Exceptions such as a missing phone-state permission are swallowed, leaving null so
            // the ANDROID_ID fallback is used.
            tmDevice = tm.getDeviceId();
        } catch (Exception e) {
        }
        if (tmDevice != null) {
            return tmDevice;
        }
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private String makeDevId() {
        String tmDevice, buildDigits;
        tmDevice = getDeviceID();
        // Starting with "" makes each + append a digit instead of adding numbers: each of the
        // twelve Build fields contributes its length mod 10, so a 13-character field adds "3".
        buildDigits = "" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        // Combines the value of getDeviceID(), the literal "35", the build digits and ANDROID_ID
        // into one string, which is then hashed.
        String devId = tmDevice + "35" + buildDigits;
        devId += Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        String md5 = "android_null";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(devId.getBytes(), 0, devId.length());
            byte[] bytes = digest.digest();
            String md5Cache = "";
            for (byte b : bytes) {
                // Masking with 0xFF turns the signed byte into 0 to 255, and values up to 0xF get
                // a leading zero. Byte 10 becomes "0a" and byte -1 becomes "ff", so the 16-byte
                // digest yields 32 hex characters.
                int i = b & 0xFF;
                if (i <= 0xF) {
                    md5Cache += "0";
                }
                md5Cache += Integer.toHexString(i);
            }
            // If MD5 is unavailable, the placeholder "android_null" is returned instead.
            md5 = md5Cache.toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public void showLoadingDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        // Only one loading dialog exists at a time; callers must dismiss the current one before
        // another can show.
        if (loadingDialog != null) {
            return;
        }
        Activity activity = activityLifecycleManager.getCurrentActivity();
        if (activity != null) {
            loadingDialog = new LoadingDialog(activity, message);
        }
        // no activity to host the dialog
        if (loadingDialog == null) {
            return;
        }
        if (cancelListener != null) {
            loadingDialog.setOnCancelListener(cancelListener);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field is what allows the next showLoadingDialog call to create a
            // dialog.
            loadingDialog = null;
        }
    }

    public static int getDpiPx(int dp) {

        // Truncates toward zero: density 2.75 and 10 dp give 27.5, returned as 27. Before
        // onCreate, density is 0 and every result is 0.
        return (int) (ScreenDensity * dp);
    }

    /**
     * 显示一个提示或弹窗
     * @param message
     */
    public void showMessage(String message, boolean showDialog) {
        if (showDialog) {
            // The dialog is hosted by whatever activity is currently on top of the tracker's
            // stack; the toast uses the application context instead.
            new MessageNoticeDialog(getActivityLifeManager().getCurrentActivity(), message).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
