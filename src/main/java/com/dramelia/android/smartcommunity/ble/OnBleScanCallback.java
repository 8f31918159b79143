/*
 * Declares a callback that reports a BLE scan outcome as a success flag and a message.
 */
package com.dramelia.android.smartcommunity.ble;

/**
 * 蓝牙搜索结果回调
 */
public interface OnBleScanCallback {
    void onSuccess(boolean isSuccess, String message);
}
