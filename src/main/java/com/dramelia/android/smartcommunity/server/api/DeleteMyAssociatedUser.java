/*
 * Removes a family member from a house by a GET to mobile_apps/removeFamily, filling the hostId
 * and ownerId placeholders in the path. On success it also updates the cached house list from
 * HouseUserManager.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.OwnerHouse;
import com.dramelia.android.smartcommunity.utils.HouseUserManager;
import com.solvirio.server.HttpCallback;

import java.util.List;

public class DeleteMyAssociatedUser extends ServerApiV2<BaseEntityV2<String>> {
    public final static int request_code = 10015;
    /**
     * Kept so that onData can find the matching house once the reply arrives.
     */
    private long houseId;

    public DeleteMyAssociatedUser(HttpCallback callback, long houseId, long ownerId) {
        super(callback, "mobile_apps/removeFamily/{hostId}/{ownerId}", request_code);
        setUrlParams("hostId", houseId);
        setUrlParams("ownerId", ownerId);
        this.houseId = houseId;
    }

    public void toServer() {
        showLoading("删除中...");
        get();
    }

    @Override
    public void onData(BaseEntityV2<String> entity) {
        super.onData(entity);
        List<OwnerHouse> houseList = HouseUserManager.getHouseList();
        // Each cached house whose id matches has its account count lowered by one. A house id
        // listed twice is decremented twice.
        for (OwnerHouse ownerHouse : houseList) {
            if (ownerHouse.getHouseId() == houseId) {
                ownerHouse.setAccount(ownerHouse.getAccount()-1);
            }
        }
    }
}
