/*
 * Alert dialog shown when Bluetooth door opening fails, with a dismiss button and a button that
 * opens the system Bluetooth settings. The constructor is private, so the dialog is created only
 * through the nested Builder.
 */
package com.dramelia.android.smartcommunity.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 蓝牙开门失败时的提示弹窗，可跳转到系统蓝牙设置打开蓝牙。
 */
public class BleOpenDialog extends AlertDialog {

    private BleOpenDialog(final Context context) {
        super(context);
        setTitle("蓝牙开门失败");
        setMessage("请确认手机蓝牙已打开，并靠近门禁设备后重试。");
        // A null listener makes this button just close the dialog.
        setButton(BUTTON_NEGATIVE, "知道了", (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, "打开蓝牙", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens settings using the context passed to the Builder; the dialog itself closes
                // after the click.
                context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            }
        });
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BleOpenDialog create() {
            return new BleOpenDialog(context);
        }
    }
}
