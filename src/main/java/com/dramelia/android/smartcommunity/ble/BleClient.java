/*
 * Broadcasts a message as a Bluetooth LE advertisement and keeps it on air for a limited window.
 * sendMsg checks for an enabled adapter and an advertiser, stops any advertisement tied to the
 * shared callback, and one second later starts a new one and asks BleScanManager to begin its
 * periodic scan for a reply. A ten-second timer held in mTimer stops the advertisement unless
 * stopCloseBleOpenTimer cancels it first; BleScanManager calls that method when it sees the
 * expected reply. Every start and stop goes through mAdvertiseCallback, so that object must stay
 * the same.
 */
package com.dramelia.android.smartcommunity.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;

import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.utils.LoginManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class BleClient {
    public final static String BLE_SERVICE_ID = "0000ae8f-0000-1000-8000-00805f9b34fb";
    public final static String BLE_SERVICE_DATA_ID = "0000ae8f-0000-1000-8000-00805f9b34fb";

    private Context mContext;
    private static BleClient sInstance;
    private static final Object sObject = new Object();
    private BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;
    BluetoothLeAdvertiser mBluetoothLeAdvertiser;

    private static final String TAG = "BleClient";

    private static final int ENCRYPTION_KEY = 0x01AC;

    /**
     * Lazily creates the shared instance under sObject, so concurrent first calls all get one
     * object; BleScanManager and BleUtils reach this class through it.
     */
    public static BleClient getInstance() {
        synchronized (sObject) {
            if (sInstance == null) {
                sInstance = new BleClient();
            }
            return sInstance;
        }
    }

    /**
     * Takes the application context from AppUtils and asks the adapter to turn on if it is off;
     * enable() only starts the change, so the adapter may still be off right after construction.
     */
    public BleClient() {
        mContext = AppUtils.getContext();
        bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * msg is converted to bytes once, before the delay, and those bytes become the manufacturer
     * data of the advertisement. Each early return shows a toast and starts nothing. The settings
     * are non-connectable with no timeout, so the advertisement lasts until stopAction runs.
     */
    public void sendMsg(String msg) {
        AdvertiseSettings settings = createAdvSettings(false, 0);
        if (settings == null) {
            AppUtils.toast("当前手机不支持BLE Advertise");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            AppUtils.toast("请打开蓝牙开关");
            return;
        }
        mBluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        if (mBluetoothLeAdvertiser == null) {
            AppUtils.toast("当前手机不支持BLE Advertise");
            return;
        }

        final byte[] broadcastData = Conversion.hexStringToBytes(msg);
        // Stopping with the same callback first ends an advertisement left over from an earlier
        // call before a new one is started.
        mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
        Timer timer = new Timer();
        // Runs one second later on the Timer's own thread and does four things in order: it posts
        // GEvent(4002), starts advertising, arms the ten-second stop timer, and starts the scan
        // loop.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new GEvent(4002));
                mBluetoothLeAdvertiser.startAdvertising(createAdvSettings(false, 0), createAdvertiseData(broadcastData), mAdvertiseCallback);
                startCloseBleOpenTimer();
                BleScanManager.getInstance().start();
            }
        }, 1000);

    }

    /**
     * 开启关闭蓝牙开门的定时器
     */
    private Timer mTimer;

    /**
     * Replaces any pending stop timer, so repeated sends restart the ten-second window instead of
     * stacking timers. When the timer fires it posts GEvent(4001) and stops the advertisement,
     * while the scan timer keeps running.
     */
    private void startCloseBleOpenTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new GEvent(4001));
                stopAction();
            }
        }, 10000);
    }

    /**
     * 关闭定时器
     */
    public void stopCloseBleOpenTimer() {
        // Stops the advertisement and then cancels the pending timer, so GEvent(4001) is not
        // posted for this send.
        stopAction();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 关闭广播
     */
    public void stopAction() {
        // Stays null until sendMsg has fetched an advertiser, so a call before any send does
        // nothing.
        if (mBluetoothLeAdvertiser != null) {
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
        }
    }

    /**
     * Android pairs each stopAdvertising with its start through this exact object, so replacing it
     * would leave earlier advertisements running. Success and failure are only logged.
     */
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            AppUtils.log(TAG, "开启广播成功");
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            AppUtils.log(TAG, "开启广播失败 errorCode：");
        }
    };

    /**
     * 创建广播设置
     */
    private AdvertiseSettings createAdvSettings(boolean connectable, int timeoutMillis) {
        // Low-latency mode and high transmit power make the packet go out often and reach far. A
        // timeout of 0 means no limit, which leaves the stop to the timer.
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        builder.setConnectable(connectable);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH); // 设置高功率
        builder.setTimeout(timeoutMillis);
        return builder.build();
    }

    /**
     * 创建广播信息
     */
    private AdvertiseData createAdvertiseData(byte[] broadcastData) {
        // The packet holds the service UUID, service data made from the logged-in user's phone
        // string, and broadcastData as manufacturer data under ENCRYPTION_KEY. All of it shares
        // the legacy 31-byte advertisement limit, so an oversized msg only shows up as a logged
        // start failure.
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();

        dataBuilder.addServiceUuid(ParcelUuid.fromString(BLE_SERVICE_ID));
        byte[] serverData = Conversion.hexStringToBytes(LoginManager.getInstance().getPhone());
        dataBuilder.addServiceData(ParcelUuid.fromString(BLE_SERVICE_DATA_ID), serverData);

        dataBuilder.addManufacturerData(ENCRYPTION_KEY, broadcastData);
        return dataBuilder.build();
    }


    /**
     * Reports false on API levels below 21 whatever the adapter state, so callers on those
     * versions always take the not-enabled path.
     */
    public boolean isBTEnable() {
        boolean isEnable = false;
        if (Build.VERSION.SDK_INT >= 21) {
            isEnable = bluetoothAdapter.isEnabled();
        }
        return isEnable;
    }
}
