/*
 * Sets the status bar's colour and whether its icons and text are drawn dark. setStatusBarMode
 * clears the translucent-status flag and lets the window draw the system bar background, which the
 * colour needs, then sets the icon mode; setLightMode changes only the icons to dark.
 */
package com.dramelia.android.smartcommunity.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public class StatusBarUtil {

    /**
     * 浅色状态栏：深色图标和文字
     */
    public static void setLightMode(Activity activity) {
        setDarkIcons(activity, true);
    }

    /**
     * @param dark    true 为深色图标和文字
     * @param colorId 状态栏颜色资源
     */
    public static void setStatusBarMode(Activity activity, boolean dark, int colorId) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The colour is resolved from the resource id through ContextCompat.
        window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
        setDarkIcons(activity, dark);
    }

    private static void setDarkIcons(Activity activity, boolean dark) {
        // The light-status-bar flag exists from API 23; on older versions the icon colour is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // Only this bit is set or cleared, so other system UI flags already on the decor view
            // are kept.
            decorView.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
