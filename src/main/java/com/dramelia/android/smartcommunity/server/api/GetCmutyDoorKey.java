/*
 * Loads the door list of the current community from mobile_apps/doors. On success it caches the
 * list to storage and also installs it as CommunityManager's current door list. The file write
 * runs on Dispatcher's common thread, while the in-memory update happens at once on the thread
 * running onData.
 */
package com.dramelia.android.smartcommunity.server.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.GJDeviceInfo;
import com.dramelia.android.smartcommunity.thread.Dispatcher;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.dramelia.android.smartcommunity.utils.StorageUtils;
import com.solvirio.server.HttpCallback;

import java.util.List;

public class GetCmutyDoorKey extends ServerApiV2<BaseEntityV2<List<GJDeviceInfo>>> {
    public final static int request_code = 10004;

    public GetCmutyDoorKey(HttpCallback callback) {
        super(callback, "mobile_apps/doors", request_code);
        params.addQueryStringParameter("cmutyId", String.valueOf(CommunityManager.getInstance().getCurrentCmuty().getCmutyId()));
        // An empty or null uid is sent as "0".
        params.addQueryStringParameter("uid", TextUtils.isEmpty(LoginManager.getInstance().getUid()) ? "0" : LoginManager.getInstance().getUid());
    }

    @Override
    public void onData(BaseEntityV2<List<GJDeviceInfo>> listBaseEntityV2) {
        Dispatcher.runOnCommonThread(() -> {
            // The list is serialized with fastjson into the lock list path for the current
            // community's id.
            StorageUtils.getInstance().saveAllData(JSONObject.toJSONString(listBaseEntityV2.getData()),
                    StorageUtils.getInstance().getCommunityLockListPath(CommunityManager.getInstance().getCurrentCmuty().getCmutyId()));
        });
        CommunityManager.getInstance().setCurrentDoorList(listBaseEntityV2.getData());
    }
}
