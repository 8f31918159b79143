/*
 * Scans for Bluetooth LE advertisements in short bursts and reacts to one specific reply. start
 * schedules startScanLe at once and then every five seconds; each burst scans at low latency and
 * is stopped 600 ms later on the UI thread through Dispatcher. For each result, the manufacturer
 * data under ENCRYPTION_KEY is hex-encoded and compared with ANSWER_KEY_CHAIN. On a match,
 * BleClient's stop timer is cancelled, scanning and the burst timer end, and GEvent(1) is posted.
 */
package com.dramelia.android.smartcommunity.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.ParcelUuid;

import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.thread.Dispatcher;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class BleScanManager {

    public static final String ANSWER_KEY_CHAIN = "2020080710823989234";

    private long mLastOpenTime = 0;

    /**
     * 单例
     */
    private static BleScanManager sInstance;
    private static final Object sObject = new Object();

    /**
     * 蓝牙搜索定时器
     */
    private Timer mTimer;
    /**
     * A burst starts every MIN_PERIOD ms and lasts MIN_DELAY ms, so the radio scans for about 600
     * of every 5000 ms.
     */
    private static final int MIN_PERIOD = 5000; //最短扫描周期，毫秒
    private static final long MIN_OPEN_TIME = 5000; //最短开门间隔
    private static final int MIN_DELAY = 600;   //最短扫描时长
    /**
     * This is the same manufacturer id that BleClient advertises under, and onScanResult reads the
     * reply data under it.
     */
    public static final int ENCRYPTION_KEY = 0x01AC;
    public static final int CLIENT_ENCRYPTION_KEY = 0x01AD;

    public static final int BLE_SEND_TYPE = 0x01AA;
    public static final String CLIENT_ENCRYPTION_KEY_CHAIN = "123454321";
    public static final String ENCRYPTION_KEY_CHAIN = "dramelia_client_success";

    private OnBleScanCallback mOnBleScanCallback;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothLeScanner mBluetoothLeScanner;

    private ArrayList<BeaconDevice> mDeviceList = new ArrayList<>();


    /**
     * 获取实例
     */
    public static BleScanManager getInstance() {
        synchronized (sObject) {
            if (sInstance == null) {
                sInstance = new BleScanManager();
            }
            return sInstance;
        }
    }

    /**
     * initBluetoothLe runs only here, so the scanner is fixed at construction.
     * getBluetoothLeScanner returns null while Bluetooth is off, and bursts then scan nothing.
     */
    public BleScanManager() {
        mContext = AppUtils.getContext();
        initBluetoothLe();
    }

    /**
     * 启动扫描定时器
     */
    public void start() {
        // Cancelling the old timer first keeps a single repeating schedule even though every send
        // calls start.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        // The first burst runs immediately because the delay is 0. Later bursts run about 5000 ms
        // after the previous one began, on the Timer's thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                startScanLe();
            }
        }, 0, MIN_PERIOD);
    }

    /**
     * 关闭定时器
     */
    public void close() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void initBluetoothLe() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
    }

    private void startScanLe() {
        mDeviceList.clear();
        //判断是否支持android 5.0以上蓝牙
        if (mBluetoothLeScanner != null) {
            // Low-latency mode uses the highest scan duty cycle, to catch a reply within the short
            // burst. The single empty filter matches every advertisement, so results are picked
            // out in onScanResult.
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)//全速扫描
                    .build();
            ArrayList<ScanFilter> filterList = new ArrayList<>();
            ParcelUuid mParcelUuid = ParcelUuid.fromString(BleClient.BLE_SERVICE_ID);
            ScanFilter scanFilter = new ScanFilter.Builder()
                    .build();
            filterList.add(scanFilter);
            mBluetoothLeScanner.startScan(filterList, scanSettings, mScanCallback);
        }

        //延迟600毫秒后停止扫描；定时器留着，下个周期再扫描
        Dispatcher.delayRunOnUiThread(this::stopScan, MIN_DELAY);
    }


    /**
     * Ends the current burst and cancels the timer so that no further bursts start; start must be
     * called again to resume.
     */
    public void stopScanLe() {
        stopScan();
        close();
    }

    private void stopScan() {
        if (mBluetoothLeScanner != null) {
            // A scan ends only when it is stopped with the same callback object that started it.
            mBluetoothLeScanner.stopScan(mScanCallback);
        }
    }

    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // The result is handled through Dispatcher.runOnSingleThread rather than on the scan
            // callback thread. serverData is only logged.
            Dispatcher.runOnSingleThread(() -> {
                byte[] broadcastData = result.getScanRecord().getManufacturerSpecificData(ENCRYPTION_KEY);
                byte[] serverData = result.getScanRecord().getServiceData(ParcelUuid.fromString(BleClient.BLE_SERVICE_ID));
                if (broadcastData != null && broadcastData.length > 0) {
                    String hexBroadcastData = ByteUtil.bytesToHex(broadcastData);
                    AppUtils.log("onScanResult", hexBroadcastData + "    serverData = " + serverData);
                    // bytesToHex always gives an even length, and one leading zero is dropped:
                    // bytes 0x01 0x23 give "0123", which becomes "123". A 19-character key such as
                    // ANSWER_KEY_CHAIN can only match after a zero was stripped.
                    if (hexBroadcastData.startsWith("0")) {
                        hexBroadcastData = hexBroadcastData.substring(1, hexBroadcastData.length());
                    }
                    if (ANSWER_KEY_CHAIN.equals(hexBroadcastData)) {
                        BleClient.getInstance().stopCloseBleOpenTimer();
                        BleScanManager.getInstance().stopScanLe();
                        EventBus.getDefault().post(new GEvent(1));
                    }
                }
            });
        }
    };
}
