/*
 * Fetches the members of one house with houseId and uid as query parameters. onData keeps the
 * server's list as it is, and getList returns that same list. deleteUser removes an entry from it
 * locally without any server call.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.FamilyInfo;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallback;

import java.util.List;

public class GetHouseUserList extends ServerApiV2<BaseEntityV2<List<FamilyInfo>>> {
    public static final int request_code = 10019;

    private List<FamilyInfo> list;

    public GetHouseUserList(HttpCallback callback, long houseId) {
        super(callback, "mobile_apps/house_user_list", request_code);
        params.addQueryStringParameter("houseId", String.valueOf(houseId));
        params.addQueryStringParameter("uid", LoginManager.getInstance().getUid());
    }

    @Override
    public void onData(BaseEntityV2<List<FamilyInfo>> baseEntity) {
        // Each response replaces the earlier list instead of adding to it.
        list = baseEntity.getData();
    }

    public List<FamilyInfo> getList() {
        return list;
    }

    public void deleteUser(FamilyInfo familyInfo) {
        if (list != null) {
            // List.remove relies on FamilyInfo.equals and removes only the first matching entry.
            list.remove(familyInfo);
        }
    }
}
