/*
 * Keeps at most one loading dialog in a static field: showing while one is held does nothing, and
 * dismissing clears the field so the next show creates a new dialog.
 */
package com.dramelia.android.smartcommunity.utils;

import android.app.Activity;

import com.solvirio.view.dialog.LoadingDialog;

public class DialogUtils {
    private static LoadingDialog loadingDialog;

    public static void showLoadingDialog(Activity activity) {
        if (loadingDialog != null) {
            return;
        }
        loadingDialog = new LoadingDialog(activity, "加载中...");
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
