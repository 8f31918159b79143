/*
 * Singleton wrapping the LibDevModel BLE calls: opening a door, and writing, deleting, clearing
 * and reading cards on a small device. isUpdateDeviceCard ties them together. It fetches the
 * server card list through getAllCard, which converts each code with
 * SmallBlePwdChangeManager.changeCard, and compares it with a list cached in SharedPreferences
 * under "deviceCardList" plus the device id. If they differ, it reads the device's cards and
 * either writes the missing ones in timed batches or deletes the extra ones, then caches the new
 * device list. All LibDevModel calls share one logging callback.
 */
package com.dramelia.android.smartcommunity.ble.smallble;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dramelia.android.smartcommunity.ble.smallble.model.OnCompleteListener;
import com.dramelia.android.smartcommunity.ble.smallble.model.SmallBleBaseEntity;
import com.dramelia.android.smartcommunity.ble.smallble.model.SmallBleServerData;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.common.GEvent;
import com.dramelia.android.smartcommunity.server.api.request.WebApi;
import com.dramelia.android.smartcommunity.server.http.HttpCallback;
import com.dramelia.android.smartcommunity.server.models.GJDeviceInfo;
import com.dramelia.android.smartcommunity.thread.Dispatcher;
import com.intelligoo.sdk.LibDevModel;
import com.intelligoo.sdk.LibInterface;
import com.solvirio.SolvirioApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton around the LibDevModel calls.
 */
public class SmallDeviceBleClient {

    /**
     * Created lazily in getInstance under the sObject lock.
     */
    private static SmallDeviceBleClient sInstance;

    private static final String TAG = "SmallDeviceBleClient";

    /**
     * Largest batch syncCardData passes to one writeCard call.
     */
    private static final int LIMIT_UPLOAD_COUNT = 500;
    private static final Object sObject = new Object();
    /**
     * Time of the last open attempt, success or not. With isLockSuccess it blocks a repeat open
     * within 10 seconds of a successful one.
     */
    private long sOpenTime = 0L;
    private boolean isLockSuccess = false;
    /**
     * Set from outside through the setter and reset to false after every open attempt.
     */
    private boolean mIssmallDeviceOpenDoor = false;

    /**
     * Holds the cached device card lists as JSON strings.
     */
    private SharedPreferences sharedPreferences = SolvirioApplication.getApplication().getSharedPreferences();
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Captured once at construction, so getDay measures from the day this singleton was created,
     * not the current day.
     */
    private Date date = new Date(System.currentTimeMillis());

    public static SmallDeviceBleClient getInstance() {
        synchronized (sObject) {
            if (sInstance == null) {
                sInstance = new SmallDeviceBleClient();
            }
            return sInstance;
        }
    }

    /**
     * 蓝牙开门
     *
     * @param deviceInfo
     * @param activity
     */
    public void smallDeviceOpenDoor(GJDeviceInfo deviceInfo, Activity activity) {
        // Example: a success at time t and a call at t+4s shows the toast and returns. After a
        // failed attempt isLockSuccess is false, so the retry goes through at once.
        if ((System.currentTimeMillis() - sOpenTime < 10 * 1000) && isLockSuccess) {
            AppUtils.toast("已开门，请10秒后重试！");
            return;
        }
        // The return code only reports whether the request started; the device's answer comes
        // later to the shared callback. -107 is treated as "reconnecting", and a success posts
        // GEvent(1) on the EventBus.
        int openCode = LibDevModel.openDoor(activity, getLibDev(deviceInfo), callback);
        if (openCode == 0) {
            isLockSuccess = true;
            EventBus.getDefault().post(new GEvent(1));
        } else if (openCode == -107) {
            isLockSuccess = false;
            AppUtils.toast("蓝牙重连中，请稍后再试!", Toast.LENGTH_LONG);
        } else {
            isLockSuccess = false;
            AppUtils.toast("开门失败，请稍后重试!", Toast.LENGTH_LONG);
        }
        mIssmallDeviceOpenDoor = false;
        sOpenTime = System.currentTimeMillis();
    }

    /**
     * Builds a new model from the device info on each call; nothing is cached between operations.
     */
    public LibDevModel getLibDev(GJDeviceInfo deviceInfo) {
        LibDevModel libDevModel = new LibDevModel();
        libDevModel.devSn = deviceInfo.getDevice();
        libDevModel.devMac = deviceInfo.getDev_mac();
        libDevModel.devType = deviceInfo.getDev_type();
        libDevModel.eKey = deviceInfo.getWx_ekey();
        return libDevModel;
    }

    /**
     * Shared by every LibDevModel call here; it only logs on the UI thread, with 48 logged as a
     * connection timeout.
     */
    final LibInterface.ManagerCallback callback = (code, bundle) -> Dispatcher.runOnUiThread(() -> {
        if (code == 0) {
            AppUtils.log(TAG, "操作成功");
        } else if (code == 48) {
            AppUtils.log(TAG, "连接设备超时");
        } else {
            AppUtils.log(TAG, "Failure:" + code);
        }
    });

    public boolean isIssmallDeviceOpenDoor() {
        return mIssmallDeviceOpenDoor;
    }

    public void setIssmallDeviceOpenDoor(boolean issmallDeviceOpenDoor) {
        mIssmallDeviceOpenDoor = issmallDeviceOpenDoor;
    }

    /**
     * 同步数据
     *
     * @param cardList
     * @param deviceInfo
     */
    public void writeCardList(List<String> cardList, GJDeviceInfo deviceInfo) {

        // The true argument is passed through to writeCard as is. Only the start code is logged;
        // the outcome arrives at callback.
        int cardCode = LibDevModel.writeCard(AppUtils.getContext(), getLibDev(deviceInfo), cardList, callback, true);
        if (cardCode == 0) {
            AppUtils.log(TAG, "同步数据成功");
        } else {
            AppUtils.log(TAG, "同步数据失败-->" + cardCode);
        }
    }

    /**
     * 删除卡
     *
     * @param cardList
     * @param deviceInfo
     */
    public void deleteCard(List<String> cardList, GJDeviceInfo deviceInfo) {
        LibDevModel libDevModel = getLibDev(deviceInfo);
        if (libDevModel == null) {
            return;
        }
        int cardCode = LibDevModel.deleteCard(AppUtils.getContext(), libDevModel, cardList, callback);
        if (cardCode == 0) {
            AppUtils.log(TAG, "删除蓝牙小设备卡数据成功");
        }
    }

    /**
     * 清空所有正式卡
     *
     * @param deviceInfo
     */
    public void cleanAllCard(GJDeviceInfo deviceInfo) {
        int cardCode = LibDevModel.cleanCard(AppUtils.getContext(), getLibDev(deviceInfo), callback);
        if (cardCode != 0) {
            AppUtils.log(TAG, "清空蓝牙小设备卡数据失败");
        } else {
            AppUtils.log(TAG, "清空蓝牙小设备卡数据成功");
        }

    }

    /**
     * 获取设备所有数据
     *
     * @param deviceInfo
     */
    public void getDeviceAllCard(GJDeviceInfo deviceInfo, OnCompleteListener<List<String>> onCompleteListener) {
        // onProgress is ignored. The result is delivered to the listener on the common thread
        // through Dispatcher.
        int getCardCode = LibDevModel.getCardNumbersFromDevice(AppUtils.getContext(), getLibDev(deviceInfo), new LibInterface.ReadCardCallback() {

            @Override
            public void onProgress(int currentNum, int totalCount) {
            }

            @Override
            public void onResult(int returnCode, int totalNum, ArrayList<String> cardData) {
                // Each read fills a list of its own, which the listener gets and isUpdateDeviceCard
                // edits.
                List<String> deviceCardList = new ArrayList<>();
                // A null or empty cardData still gives the listener an empty list.
                if (cardData != null && cardData.size() > 0) {
                    deviceCardList.addAll(cardData);
                }
                Dispatcher.runOnCommonThread(() -> onCompleteListener.onComplete(deviceCardList));
            }
        });
        if (getCardCode == 0) {
            AppUtils.log(TAG, "获取蓝牙小设备所有数据成功");
        } else {
            AppUtils.log(TAG, "获取蓝牙小设备所有数据失败");
        }
    }

    /**
     * 获取服务器端所有数据
     *
     * @param deviceID
     */
    public void getAllCard(String deviceID, OnCompleteListener<List<String>> onCompleteListener) {
        // The listener is called from inside the HttpCallback, on whatever thread that delivers
        // to.
        WebApi.getSmallBleDeviceAllCard(deviceID, new HttpCallback<SmallBleBaseEntity<SmallBleServerData>>() {
            @Override
            public void onResult(SmallBleBaseEntity<SmallBleServerData> smallBleBaseEntity) {
                // Each response fills lists of its own, so a response with a code other than 1
                // hands the listener an empty list.
                HashSet<String> duplicaterRemoval = new HashSet<String>();
                List<String> serverCardList = new ArrayList<>();
                List<String> switchCardList = new ArrayList<>();
                if (smallBleBaseEntity.getCode() == 1) {
                    if (smallBleBaseEntity != null) {
                        SmallBleServerData smallBleServerData = smallBleBaseEntity.getData();
                        if (smallBleServerData != null) {
                            // The HashSet drops duplicate codes, so the resulting order follows
                            // set iteration, not the server's order.
                            duplicaterRemoval.addAll(smallBleServerData.getCodes());
                            serverCardList.addAll(duplicaterRemoval);
                            AppUtils.log("ccc", "卡数据： " + new Gson().toJson(serverCardList));
                            if (serverCardList != null && serverCardList.size() > 0) {
                                for (int i = 0; i < serverCardList.size(); i++) {
                                    String card = serverCardList.get(i);
                                    // Codes containing "演示" are dropped; all others go through
                                    // changeCard, so they match the format read from the device.
                                    if (!card.contains("演示")) {
                                        String changeCard = SmallBlePwdChangeManager.changeCard(serverCardList.get(i));
                                        switchCardList.add(changeCard);
                                    }
                                }
                            }
                        }
                    }
                }
                onCompleteListener.onComplete(switchCardList);
            }
        });
    }

    /**
     * 判断设备卡数据是否需要更新
     *
     * @param deviceInfo
     */
    public void isUpdateDeviceCard(GJDeviceInfo deviceInfo, OnCompleteListener<Boolean> onCompleteListener) {
        // The listener gets false when the server list is empty, has more than 1500 cards, or
        // matches the cached list. checkSameCard sorts result in place, so later steps see it
        // reordered.
        getAllCard(deviceInfo.getDevice(), result -> {
            Boolean IS_UPDATE = false;
            if (result == null || result.size() <= 0) {
                onCompleteListener.onComplete(IS_UPDATE);
            } else {
                if (result.size() > 1500) {
                    onCompleteListener.onComplete(IS_UPDATE);
                } else {
                    if (checkSameCard(result, getDataList("deviceCardList" + deviceInfo.getDevice()))) {
                        onCompleteListener.onComplete(IS_UPDATE);
                    } else {
                        getDeviceAllCard(deviceInfo, deviceAll -> {
                            if (deviceAll == null) {
                                onCompleteListener.onComplete(false);
                                return;
                            } else {
                                List<String> cardLists = new ArrayList<>();
                                // The direction depends only on the list sizes, and only one
                                // direction runs per call. Example: server [A,B,C] and device
                                // [A,B] writes [C] and caches [A,B,C]. Server [A,B] and device
                                // [A,B,C] deletes [C] and caches [A,B]. With equal sizes but
                                // different contents, only the delete path runs.
                                if (result.size() > deviceAll.size()) {
                                    cardLists.clear();
                                    cardLists.addAll(result);
                                    cardLists.removeAll(deviceAll);
                                    // syncCardData sleeps between batches and then reports true
                                    // itself, so the listener is answered before deviceAll is
                                    // updated and cached.
                                    syncCardData(cardLists, onCompleteListener, deviceInfo);
                                    deviceAll.addAll(cardLists);
                                } else {
                                    cardLists.clear();
                                    cardLists.addAll(deviceAll);
                                    cardLists.removeAll(result);
                                    deleteCard(cardLists, deviceInfo);
                                    // Reports true right after the delete request starts, without
                                    // waiting for the device's result.
                                    onCompleteListener.onComplete(true);
                                    deviceAll.removeAll(cardLists);
                                }
                                // Stored under the same key checkSameCard reads, so a later call
                                // with an unchanged server list returns false without touching the
                                // device.
                                setDataList("deviceCardList" + deviceInfo.getDevice(), deviceAll);
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * 同步卡数据
     *
     * @param allCars
     */
    private void syncCardData(List<String> allCars, OnCompleteListener<Boolean> onCompleteListener, GJDeviceInfo deviceInfo) {
        // Splits the list into batches keyed 0, 1, 2, and so on. Example: 1203 cards gives
        // ceil(2.406) = 3 batches: [0,500), [500,1000) and [1000,1203), the last end clipped from
        // 1500.
        final SparseArray<List<String>> sparseArray = new SparseArray<>();
        if (allCars.size() > LIMIT_UPLOAD_COUNT) {
            // 计算可分的组数；
            int num = (int) Math.ceil(allCars.size() / (LIMIT_UPLOAD_COUNT * 1.00));
            for (int i = 0; i < num; i++) {
                List<String> subCars = new ArrayList<>();
                int from = i * LIMIT_UPLOAD_COUNT;
                int to = from + LIMIT_UPLOAD_COUNT;
                if (to > allCars.size()) {
                    to -= (to - allCars.size());
                }
                subCars.addAll(allCars.subList(from, to));
                sparseArray.put(i, subCars);
            }
        } else {
            sparseArray.put(0, allCars);
        }
        if (sparseArray.size() == 0) {
            onCompleteListener.onComplete(false);
            return;
        }
        for (int i = 0; i < sparseArray.size(); i++) {
            // The wait starts at 3 seconds and adds one second per full 100 cards, capped at 8.
            // Examples: 250 cards waits 5 s and 500 cards waits 8 s.
            int waiTimes = 3;//同步的等待时间
            List<String> syncCars = sparseArray.get(i);

            for (int v = 100; v <= syncCars.size(); v += 100) {
                if (waiTimes < 8) {
                    waiTimes += 1;
                }
            }
            writeCardList(syncCars, deviceInfo);
            try {
                // Blocks the calling thread after each batch so the device can finish before the
                // next write starts.
                Thread.sleep(waiTimes * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reports true regardless of the writeCardList start codes.
        onCompleteListener.onComplete(true);//同步完成True。否则False
    }

    /**
     * 计算时间差
     *
     * @param oldTime
     * @return
     */
    private long getDay(String oldTime) {
        // Returns whole days from oldTime to the captured date. It returns 0 if parsing fails, and
        // an empty oldTime fails in parse.
        long day = 0;
        try {
            String newTime = simpleDateFormat.format(date);
            Date oldDate = simpleDateFormat.parse(oldTime);
            Date newDate = simpleDateFormat.parse(newTime);
            if (!"".equals(oldTime) && !oldTime.isEmpty()) {
                long l = newDate.getTime() - oldDate.getTime();
                day = (l / (1000 * 60 * 60 * 24));
            }
        } catch (ParseException e) {
            Log.e("SmallDeviceBleClient", e.toString());
        }
        return day;
    }

    /**
     * 存储集合数据
     *
     * @param key
     * @param dataList
     */
    private void setDataList(String key, List<String> dataList) {
        // An empty list is stored as "[]", and a null list is not stored.
        if (dataList != null && dataList.size() >= 0) {
            Gson gson = new Gson();
            String strJson = gson.toJson(dataList);
            sharedPreferences.edit().putString(key, strJson).apply();
        }
    }

    /**
     * 从sp中读取出来数据
     *
     * @param key
     * @return
     */
    private List<String> getDataList(String key) {
        // A missing or empty stored value gives an empty list. Otherwise each element of the
        // stored JSON array is read back as a String.
        List<String> dataList = new ArrayList<>();

        String strJson = sharedPreferences.getString(key, "");

        if (strJson == null || "".equals(strJson)) {
            return dataList;
        }

        Gson gson = new Gson();

        JsonArray array = new JsonParser().parse(strJson).getAsJsonArray();

        for (JsonElement element : array) {
            dataList.add(gson.fromJson(element, String.class));
        }
        return dataList;
    }

    /**
     * 判断设备卡数据是否相同
     *
     * @param cars
     * @param cachedCards
     * @return
     */
    private Boolean checkSameCard(List<String> cars, List<String> cachedCards) {
        // Either list being empty gives false, so an empty cache always leads to a device read.
        // Otherwise both lists are sorted in place by hashCode and compared by their toString
        // forms, so duplicates and counts must match.
        boolean isEquals = false;
        if (cars.size() == 0 || cachedCards.size() == 0) {
            return false;
        } else {
            cars.sort(Comparator.comparing(String::hashCode));
            cachedCards.sort(Comparator.comparing(String::hashCode));
            if (cars.toString().equals(cachedCards.toString())) {
                return true;
            }
        }
        return isEquals;
    }
}
