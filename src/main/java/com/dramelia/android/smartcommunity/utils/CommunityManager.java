/*
 * Keeps the signed-in user's community list, the selected community and that community's door list
 * in one process-wide instance. setCmutyList picks the selected community, restoring the saved
 * "def_cmuty_id" when it is in the list, and stores that ID and the "is_wz_user" flag.
 * setCurrentDoorList orders and pads the doors, adds their device IDs to BLEManager, and saves the
 * list as JSON, which BLEManager.clearData reads back through getDataList.
 */
package com.dramelia.android.smartcommunity.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dramelia.android.smartcommunity.server.models.GJDeviceInfo;
import com.dramelia.android.smartcommunity.server.models.MinCmuty;
import com.solvirio.SolvirioApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommunityManager {

    private static CommunityManager instance;
    private List<MinCmuty> cmutyList = new ArrayList<>();
    /**
     * A placeholder rather than null, so getCurrentCmuty has an object before any list is set;
     * clearData resets it to a fresh one.
     */
    private MinCmuty currentCmuty = new MinCmuty();
    private List<GJDeviceInfo> doorList = new ArrayList<>();
    /**
     * The first door in the ordered list with bigType 3, or null when none has it.
     */
    private GJDeviceInfo currentGJDeviceInfo = null;

    public static CommunityManager getInstance() {
        if (null == instance) {
            instance = new CommunityManager();
        }
        return instance;
    }

    /**
     * The saved "def_cmuty_id" and "is_wz_user" values are left in place.
     */
    public void clearData(){
        cmutyList.clear();
        doorList.clear();
        setDataList("gj_device_info", null);
        currentCmuty = new MinCmuty();
        currentGJDeviceInfo = null;
    }

    public void setCmutyList(List<MinCmuty> cmutyList) {
        this.cmutyList.clear();
        this.cmutyList.addAll(cmutyList);
        // Set when any community has city ID 13 or 15.
        boolean isWZResident = false;
        if (this.cmutyList.size() > 0) {
            // Defaults to the first community; a matching saved ID replaces it below. An empty
            // list changes nothing and writes nothing.
            this.currentCmuty = this.cmutyList.get(0);

            //取出上次选择的小区ID
            long cmutyId = SolvirioApplication.getApplication().getLocalLongData("def_cmuty_id");

            // A negative saved ID skips the search.
            if (cmutyId >= 0) {
                for (MinCmuty cmuty : this.cmutyList) {
                    if (cmuty.getCmutyId() == cmutyId) {
                        this.currentCmuty = cmuty;
                        break;
                    }
                }
            }

            for (int i = 0; i < this.cmutyList.size(); i++) {
                if (this.cmutyList.get(i).getCityId() == 13 || this.cmutyList.get(i).getCityId() == 15) {
                    isWZResident = true;
                    break;
                }
            }
            SolvirioApplication.getApplication().getSharedPreferences().edit().putBoolean("is_wz_user", isWZResident).apply();

            // Written back, so if the saved ID was not found, the first community's ID replaces
            // it.
            SolvirioApplication.getApplication().setLongLocalData("def_cmuty_id", this.currentCmuty.getCmutyId());

        }
    }

    public List<MinCmuty> getCumtyList() {
        return cmutyList;
    }

    public void setCurrentCmuty(MinCmuty currentCmuty) {
        this.currentCmuty = currentCmuty;

        SolvirioApplication.getApplication().setLongLocalData("def_cmuty_id", currentCmuty.getCmutyId());

        // Only the door list is cleared; currentGJDeviceInfo and the saved door list stay until
        // setCurrentDoorList runs.
        doorList.clear();

    }

    public MinCmuty getCurrentCmuty() {
        return currentCmuty;
    }

    public void setCurrentDoorList(List<GJDeviceInfo> gjDeviceInfoList) {
        doorList.clear();
        doorList.addAll(gjDeviceInfoList);

        final String lastOpenDoor = SolvirioApplication.getApplication().getLocalData("LAST_OPEN_DOOR");

        //上次开过的门排到前面
        if (!doorList.isEmpty() && !doorList.get(0).getDevice().equals(lastOpenDoor)) {
            Collections.sort(doorList, new Comparator<GJDeviceInfo>() {

                @Override
                public int compare(GJDeviceInfo arg0, GJDeviceInfo arg1) {
                    // If arg0 matches and arg1 does not, this is compare(false, true) = -1, so
                    // matching doors move forward. Collections.sort is stable, so the others keep
                    // their order. The sort is skipped when the first door already matches.
                    return Boolean.compare(arg1.getDevice().equals(lastOpenDoor), arg0.getDevice().equals(lastOpenDoor));
                }
            });
        }

        // Past 4 doors, two blank entries are appended (5 doors become 7), and they also reach the
        // ID list and the saved JSON.
        if (doorList.size() > 4) {
            doorList.add(new GJDeviceInfo());
            doorList.add(new GJDeviceInfo());
        }

        List<String> deviceIdList = new ArrayList<>();


        for (GJDeviceInfo device : doorList) {
            deviceIdList.add(device.getDevice());
        }


        // Merged into BLEManager's set, so earlier IDs are not removed.
        BLEManager.getInstance().addDeviceIds(deviceIdList);

        //取列表中第一个 bigType 为 3 的门禁
        currentGJDeviceInfo = null;
        for (int i = 0; i < doorList.size(); i++) {
            if (doorList.get(i).getBigType() == 3) {
                currentGJDeviceInfo = doorList.get(i);
                break;
            }
        }


        setDataList("gj_device_info", doorList);
    }


    public GJDeviceInfo getCurrentGJDeviceInfo() {
        return currentGJDeviceInfo;
    }

    public List<GJDeviceInfo> getCurrentDoorList() {
        return doorList;
    }


    /**
     * 将对象列表转为 json 保存到 SharedPreferences，列表为 null 时不做处理
     **/
    public <T> void setDataList(String key, List<T> pojoArrayList) {
        // A null list writes nothing; an empty list is saved as "[]".
        if (pojoArrayList != null && pojoArrayList.size() >= 0) {
            Gson gson = new Gson();
            String json = gson.toJson(pojoArrayList);
            SolvirioApplication.getApplication().getSharedPreferences().edit().putString(key, json).apply();
        }
    }

    /**
     * 从 SharedPreferences 读取 json 并转为 cls 类型的对象列表，没有数据时返回空列表
     **/
    public <T> List<T> getDataList(String key, Class<T> cls) {
        List<T> pojoArrayList = new ArrayList<T>();
        String json = SolvirioApplication.getApplication().getSharedPreferences().getString(key, null);
        if (json == null) {
            return pojoArrayList;
        }
        Gson gson = new Gson();
        // The stored value must be a JSON array; any other JSON makes getAsJsonArray throw.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (JsonElement elem : array) {
            pojoArrayList.add(gson.fromJson(elem, cls));
        }
        return pojoArrayList;
    }


}
