package com.dramelia.android.smartcommunity.ble;

/**
 * 蓝牙扫描到的设备
 */
public class BeaconDevice {
}
