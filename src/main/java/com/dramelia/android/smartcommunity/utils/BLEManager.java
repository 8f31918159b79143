/*
 * Runs a phone-side BLE door-opening exchange as one app-wide instance. startBLEOpenDoor starts a
 * filtered scan. scanCallback parses each matching 21-byte manufacturer frame, keeps the
 * strongest-signal device in mostNearDevice, and posts an event when the device last advertised to
 * reports its door open. A handler message repeats every second: while open-door mode is on and
 * the nearest device's ID is in deviceIdSet, it restarts advertising with a SHA-1 token built from
 * that device's ID and time. deviceIdSet is filled from SharedPreferences, a server refresh and
 * CommunityManager, while a Bluetooth state receiver stops or restarts scanning.
 */
package com.dramelia.android.smartcommunity.utils;

import android.Manifest;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.reflect.TypeToken;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.api.GetAuthorizedDeviceIdList;
import com.dramelia.android.smartcommunity.server.models.DeviceInfo;
import com.dramelia.android.smartcommunity.server.models.GJDeviceInfo;
import com.solvirio.SolvirioApplication;
import com.solvirio.server.HttpCallbackV2;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class BLEManager {

    /**
     * Key for the epoch-millis time of the last successful server refresh;
     * updateDeviceListIfNeeded reads it and clearData removes it.
     */
    public static final String LAST_UPDATE_DEVICE_LIST_DATE = "last_update_device_list_date";
    /**
     * Key for the authorized IDs stored as a JSON string array; initData reads it with default
     * "[]" and the server refresh writes it.
     */
    public static final String AUTHORIZED_DEVICE_ID = "authorized_device_id";
    private static final String TAG = "BLEManager";
    /**
     * Created lazily by getInstance and never reset, so one instance lives as long as the process.
     */
    private static BLEManager instance;
    private List<GJDeviceInfo> mGJDeviceInfo;
    /**
     * One-shot 30-second timer; startTimer replaces it and stopTimer cancels it.
     */
    private Timer mTimer;
    /**
     * Epoch millis of the last open-door event posted, used to suppress repeats within 3 seconds.
     */
    private long lastOpenDoorTime;
    /**
     * IDs as decimal strings: the handler compares String.valueOf(deviceId) against them, so
     * device 1234 must be stored as "1234" to qualify for advertising.
     */
    private Set<String> deviceIdSet = new HashSet<>();
    private BluetoothManager btManager;
    private ScanCallback scanCallback;
    private AdvertiseCallback advertiseCallback;
    /**
     * True from startBLEOpenDoor until stopBLEOpenDoor, even if Bluetooth was off at start; gates
     * the advertise loop and the state receiver.
     */
    private boolean startBleOpenDoor = false;
    /**
     * Strongest-RSSI valid frame seen since the last successful stopScan; null until the first
     * frame arrives.
     */
    private DeviceInfo mostNearDevice;
    /**
     * Device last passed to startAdvertise after its permission check; a door-open frame counts
     * only when it equals this.
     */
    private DeviceInfo lastAdvertiseDevice;
    private Context context;
    /**
     * Built without a Looper argument, so it binds to the looper of the thread that first calls
     * getInstance; message 1 drives the one-second advertise loop.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Below Lollipop the message is consumed without rescheduling, so no loop runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Stop then start, so the payload is rebuilt from whatever mostNearDevice holds
                // now; starting again with a callback already in use would only report an
                // already-started failure.
                if (startBleOpenDoor && mostNearDevice != null && deviceIdSet.contains(String.valueOf(mostNearDevice.getDeviceId()))) {
                    stopAdvertise();
                    startAdvertise(mostNearDevice);
                }
                // Reschedules unconditionally, so the loop keeps ticking even when no device
                // qualifies, until stopScan removes message 1.
                handler.sendEmptyMessageDelayed(1, 1000);
            }
            return true;
        }
    });

    private BLEManager() {

        // The application context keeps the receiver below and the toasts independent of any
        // activity.
        context = SolvirioApplication.getApplication();

        //注册监听蓝牙开关状态广播
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A missing extra yields 0, which matches none of the cases, so nothing
                    // happens.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_OFF:
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            //正在关闭时停止广播和扫描
                            if (startBleOpenDoor) {
                                stopAdvertise();
                                stopScan();
                            }
                            break;
                        // Only scanning restarts here; advertising resumes through the handler
                        // loop that startScan sends, but the 30-second timer is not restarted.
                        case BluetoothAdapter.STATE_ON:
                            if (startBleOpenDoor) {
                                startScan();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                    }
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // btManager and both callbacks exist only from Lollipop on; every caller that reaches them
        // sits behind the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

            //用于监听广播发送结果
            advertiseCallback = new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    Log.d(TAG, "Advertise call back success");
                }

                @Override
                public void onStartFailure(int errorCode) {
                    Log.d(TAG, "Advertise call back fail");
                }
            };
            //BLE扫描的结果是通过ScanCallback的回调方法获取的
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    // Frames without manufacturer data under 9527, the same company ID the scan
                    // filter uses, are dropped here.
                    byte[] data = result.getScanRecord().getManufacturerSpecificData(9527);
                    if (data == null) {
                        return;
                    }

                    //数据格式：标志(2字节) 设备ID(8字节) 设备时间(8字节) 校验(2字节) 门状态(1字节)
                    ByteBuffer buffer = ByteBuffer.wrap(data);
                    buffer.order(ByteOrder.BIG_ENDIAN);

                    // Anything other than exactly 2+8+8+2+1 = 21 bytes is rejected before reading,
                    // so the gets below cannot run past the end.
                    if (buffer.capacity() != 21)
                        return;

                    // Read as an unsigned 16-bit char and checked against the same 0xA380 prefix
                    // the scan filter matches.
                    char flag = buffer.getChar();
                    if (flag != '\uA380') {
                        return;
                    }

                    long deviceId = buffer.getLong();
                    long deviceTime = buffer.getLong();

                    char checkCode = buffer.getChar();

                    // Long overflow wraps, but the low 16 bits still equal those of the unbounded
                    // sum, which is all the check uses.
                    long sum = deviceId + deviceTime;

                    // Example: deviceId 5 and deviceTime 0x10003 sum to 0x10008, so the frame's
                    // checkCode must be 8 or the frame is dropped.
                    if (checkCode != (sum & 0xffff)) {
                        return;
                    }

                    byte doorStatus = buffer.get();

                    DeviceInfo info = new DeviceInfo(deviceId, deviceTime, doorStatus);
                    // RSSI is set separately because the constructor takes only ID, time and door
                    // status.
                    info.setRssi(result.getRssi());
                    //上一次广播的设备报告门已打开时发送开门事件，3秒内不重复
                    if (info.equals(lastAdvertiseDevice) && info.getDoorStatus() == 1 && System.currentTimeMillis() - lastOpenDoorTime > 3000L) {
                        lastOpenDoorTime = System.currentTimeMillis();
                        EventBus.getDefault().post(new GEvent(1));
                    }

                    // RSSI is negative dBm and larger means stronger: -55 replaces -70, and ties
                    // go to the newer frame. A weaker frame from the same device is ignored, so
                    // the stored time stays old until a stronger frame arrives or stopScan clears
                    // it.
                    if (mostNearDevice == null || info.getRssi() >= mostNearDevice.getRssi()) {
                        mostNearDevice = info;
                    }

                }
            };
        }
    }

    /**
     * The first call builds the instance and its Handler, so it must run on a thread that has a
     * Looper, or Handler construction throws.
     */
    public static BLEManager getInstance() {
        if (null == instance) {
            instance = new BLEManager();
        }
        return instance;
    }

    //初始化登录成功后接口请求的开门权限列表
    public void initData() {
        // A missing key yields "[]" and thus an empty set; the stored list replaces the set rather
        // than merging with it.
        String deviceIds = SolvirioApplication.getApplication().getSharedPreferences().getString(AUTHORIZED_DEVICE_ID, "[]");
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        List<String> deviceIdList = GsonTools.gson.fromJson(deviceIds, listType);
        deviceIdSet.clear();
        deviceIdSet.addAll(deviceIdList);

    }

    //用户登出时清除数据
    public void clearData() {
        // With both keys removed, the next updateDeviceListIfNeeded reads 0 and always requests a
        // fresh list.
        deviceIdSet.clear();
        SolvirioApplication.getApplication().getSharedPreferences().edit().remove(AUTHORIZED_DEVICE_ID).apply();
        SolvirioApplication.getApplication().getSharedPreferences().edit().remove(LAST_UPDATE_DEVICE_LIST_DATE).apply();
        // Reloads mGJDeviceInfo from the door list CommunityManager saves under "gj_device_info".
        mGJDeviceInfo = CommunityManager.getInstance().getDataList("gj_device_info", GJDeviceInfo.class);
    }

    //上次更新授权设备列表超过一周时重新请求
    public void updateDeviceListIfNeeded() {
        //取出上次更新日期
        long lastUpdateTime = SolvirioApplication.getApplication().getSharedPreferences().getLong(LAST_UPDATE_DEVICE_LIST_DATE, 0);

        Calendar lastUpdateCalendar = Calendar.getInstance();
        lastUpdateCalendar.setTimeInMillis(lastUpdateTime);

        Calendar nowCalendar = Calendar.getInstance();

        // Going back seven days and testing before() means a refresh runs when the last one is
        // over a week old: 8 days ago requests, 6 days ago skips, and a missing value (0, the
        // epoch) always requests.
        nowCalendar.add(Calendar.DAY_OF_YEAR, -7);

        if (lastUpdateCalendar.before(nowCalendar)) {
            //重新请求授权设备列表
            new GetAuthorizedDeviceIdList(new HttpCallbackV2() {
                @Override
                public void onMessage(int type, String mark, Object obj, int index) {
                    // Only type 1 is handled; any other result leaves the set and the stored date
                    // alone, so the next call tries again.
                    if (type == 1) {
                        List<String> deviceIdList = (List<String>) obj;
                        deviceIdSet.clear();
                        deviceIdSet.addAll(deviceIdList);
                        // The set is stored as a JSON array, which initData's List<String> parsing
                        // reads back; the date is written only after the IDs.
                        SolvirioApplication.getApplication().getSharedPreferences().edit().putString(AUTHORIZED_DEVICE_ID, GsonTools.gson.toJson(deviceIdSet)).apply();
                        SolvirioApplication.getApplication().getSharedPreferences().edit().putLong(LAST_UPDATE_DEVICE_LIST_DATE, System.currentTimeMillis()).apply();
                    }
                }
            }).toServer();
        }
    }

    //当切换小区或者更新小区门禁时更新当前的设备ID集合
    public void addDeviceIds(List<String> deviceIds) {
        // A union only: IDs from earlier communities stay until initData, the refresh or clearData
        // replaces the set.
        deviceIdSet.addAll(deviceIds);
    }

    public Set<String> getDeviceIdSet() {
        // Returns the live field, so changes made by a caller affect the advertise check directly.
        return deviceIdSet;
    }

    public boolean isBLESupport() {
        // Reports only the API level, not whether the hardware can scan or advertise.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean isBTEnable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothAdapter adapter = btManager.getAdapter();
            return adapter.isEnabled();
        }
        return false;
    }

    /**
     * The flag is set even when Bluetooth is off; scanning then starts from the receiver on
     * STATE_ON, but without the timer.
     */
    public void startBLEOpenDoor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startBleOpenDoor = true;
            BluetoothAdapter adapter = btManager.getAdapter();
            if (adapter.isEnabled()) {
                startScan();
                startTimer();
            }

        }
    }

    /**
     * Cancelling first leaves only one pending task. The task runs on the Timer's own thread, so
     * the event is posted from there 30 seconds after the latest start.
     */
    private void startTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new GEvent(4001));
            }
        }, 30000);
    }

    /**
     * Public so callers can cancel the pending event before the 30 seconds pass.
     */
    public void stopTimer(){
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * The flag is cleared first so the receiver and any pending tick stop acting. stopScan also
     * ends the loop and clears the nearest device, and stopAdvertise ends the current broadcast.
     */
    public void stopBLEOpenDoor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startBleOpenDoor = false;
            stopScan();
            stopAdvertise();
            stopTimer();
        }
    }

    public boolean isBleOpening(){
        return startBleOpenDoor;
    }

    //开启BLE扫描
    private void startScan() {
        // Returns quietly when Bluetooth is off; the receiver starts scanning on STATE_ON if the
        // flag is still set.
        BluetoothAdapter adapter = btManager.getAdapter();
        if (!adapter.isEnabled()) {
            return;
        }
        int accessCoarseLocationCheck = 0;
        int accessFineLocationCheck = 0;
        //6.0以下直接检测ACCESS_COARSE_LOCATION权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            accessCoarseLocationCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (PackageManager.PERMISSION_GRANTED != accessCoarseLocationCheck) {
                Toast.makeText(context, "缺少定位权限", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {  //6.0 之后通过AppOps检测定位权限
            // Codes 2 and 1 go to checkOp, both with the fine-location op string for its fallback.
            // Only MODE_IGNORED blocks the scan, so -1 or any other mode lets it proceed.
            accessCoarseLocationCheck = checkOp(context, 2, AppOpsManager.OPSTR_FINE_LOCATION);
            accessFineLocationCheck = checkOp(context, 1, AppOpsManager.OPSTR_FINE_LOCATION);
            if (AppOpsManager.MODE_IGNORED == accessCoarseLocationCheck || AppOpsManager.MODE_IGNORED == accessFineLocationCheck) {
                Toast.makeText(context, "缺少定位权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        BluetoothLeScanner bleScanner = adapter.getBluetoothLeScanner();
        //指定ScanSettings，连续扫频蓝牙广播信号
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)    //低延迟连续扫描
                .setReportDelay(0) //立即上报扫描结果
                .build();

        //按厂商数据过滤：厂商ID 9527，数据以 0xA380 开头
        List<ScanFilter> filters = new ArrayList<>();
        //设置ScanFilter
        ByteBuffer mData = ByteBuffer.allocate(21);
        mData.order(ByteOrder.BIG_ENDIAN);
        // The filter data is 21 bytes to match the frame length; only its first two bytes are set
        // and the rest stay zero.
        mData.putShort((short) 0xA380);

        //掩码只作用于数据的前2个字节
        ByteBuffer mDataMask = ByteBuffer.allocate(21);
        mDataMask.put((byte) 1);
        mDataMask.put((byte) 1);

        ScanFilter scanFilter = new ScanFilter.Builder()
                .setManufacturerData(9527, mData.array(), mDataMask.array())
                .build();
        filters.add(scanFilter);

        // The loop is started only when a scanner exists, and each successful call sends another
        // message 1.
        if (bleScanner != null) {
            bleScanner.startScan(filters, scanSettings, scanCallback);
            handler.sendEmptyMessage(1);
        }
    }

    //停止BLE扫描
    private void stopScan() {
        BluetoothAdapter adapter = btManager.getAdapter();
        BluetoothLeScanner bleScanner = adapter.getBluetoothLeScanner();
        if (bleScanner != null) {
            bleScanner.stopScan(scanCallback);
            // The nearest device is reset and the loop stopped only when a scanner was obtained;
            // otherwise both keep their state.
            mostNearDevice = null;
            handler.removeMessages(1);
        }
    }

    //构建广播数据
    private AdvertiseData createAdvertiseData(DeviceInfo lastAdvertiseDevice) {
        // Layout: 2-byte 0x0215, a 4-byte constant, 12 digest bytes, then 2-byte 0x0001. That
        // writes 20 bytes, so the last 3 of the 23 stay zero.
        ByteBuffer mManufacturerData = ByteBuffer.allocate(23);
        mManufacturerData.order(ByteOrder.BIG_ENDIAN);
        mManufacturerData.putShort((short) 0x0215);
        mManufacturerData.putInt(270016767);

        //设备ID 和 以两分钟为单位的时间 经sha1摘要后，取前12个字节放在厂商数据里面
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            ByteBuffer buffer = ByteBuffer.allocate(16);
            if (lastAdvertiseDevice != null) {
                buffer.putLong(lastAdvertiseDevice.getDeviceId());
                // Dividing by 120000 gives a two-minute bucket. For example, 1,000,000 ms gives 8,
                // and so does every time from 960,000 to 1,079,999, so the digest holds steady
                // within that window.
                buffer.putLong(lastAdvertiseDevice.getTime() / 120000L);
            } else {
                // This branch uses ID 0 and the phone clock; startAdvertise returns early on null,
                // so it never reaches here with null.
                buffer.putLong(0);
                buffer.putLong(System.currentTimeMillis() / 120000L);
            }
            byte[] encryptResult = md.digest(buffer.array());
            byte[] temp = new byte[12];

            ByteBuffer encryptBuffer = ByteBuffer.wrap(encryptResult);
            encryptBuffer.get(temp, 0, 12);
            mManufacturerData.put(temp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        mManufacturerData.putShort((short) 0x01);

        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        // The whole 23-byte buffer is sent under company ID 76.
        dataBuilder.addManufacturerData(76, mManufacturerData.array());

        return dataBuilder.build();
    }

    private void startAdvertise(DeviceInfo advertiserDevice) {
        // Both location permissions are checked here, separately from startScan's app-ops check.
        // Since the loop calls this every second, a missing permission shows the toast on each
        // tick.
        int accessCoarseLocationCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int accessFineLocationCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (PackageManager.PERMISSION_GRANTED != accessCoarseLocationCheck || PackageManager.PERMISSION_GRANTED != accessFineLocationCheck) {
            Toast.makeText(context, "缺少定位权限", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored before the null check, so a null argument clears it and stops any frame from
        // counting as a door-open confirmation.
        this.lastAdvertiseDevice = advertiserDevice;
        if (advertiserDevice == null) {
            return;
        }
        BluetoothAdapter adapter = btManager.getAdapter();
        BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
        if (null != advertiser) {
            //setAdvertiseMode，对应三种模式（取决于广播间隔）：低功耗、平衡、低延迟，分别对应值0~2，
            //setTxPowerLevel,对应发射功率：超低、低、中、高，分别对应值0~3，
            //setConnectable,设置广播是否可连接
            AdvertiseSettings advertiseSettings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setTimeout(0)
                    .setConnectable(false)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                    .build();
            // Settings use low latency, high power, non-connectable, and timeout 0, so the
            // broadcast runs until stopAdvertise.
            advertiser.startAdvertising(advertiseSettings, createAdvertiseData(advertiserDevice),
                    advertiseCallback);
        }
    }

    private void stopAdvertise() {
        BluetoothAdapter adapter = btManager.getAdapter();
        BluetoothLeAdvertiser mBluetoothLeAdvertiser = adapter.getBluetoothLeAdvertiser();
        if (null != mBluetoothLeAdvertiser) {
            mBluetoothLeAdvertiser.stopAdvertising(advertiseCallback);
        } else {
            // getBluetoothLeAdvertiser returns null while Bluetooth is off, so the user is told to
            // turn it on.
            Toast.makeText(context, "请打开蓝牙", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 通过反射调用 AppOpsManager.checkOp 检查权限组的授权状态，AppOpsManager 在 API 19 引入。
     * 比如OP_GPS对应的是2
     * 如果返回结果是AppOpsManager.MODE_IGNORED或者AppOpsManager.MODE_ERRORED则表示没有授权成功
     */
    public static int checkOp(Context context, int op, String permissionName) {
        // -1 is returned when neither reflection nor the fallback produces a value, and below
        // KitKat.
        int result = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = appOpsManager.getClass();
            try {
                // The hidden checkOp(int, int, String) is looked up by name; any lookup, access or
                // invocation failure lands in the catch.
                Method method = clazz.getDeclaredMethod("checkOp",
                        int.class, int.class, String.class);
                result = (int) method.invoke(appOpsManager, op, Binder.getCallingUid(),
                        context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                //反射失败时，6.0 及以上采用兼容包去判断权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // The fallback notes the op named by permissionName for the app's own uid;
                    // below M, a failed reflection leaves -1.
                    result = AppOpsManagerCompat.noteOp(context, permissionName, context.getApplicationInfo().uid,
                            context.getPackageName());
                }
            }
            return result;
        } else { //API 19 以下没有 AppOpsManager
            return -1;
        }
    }
}
