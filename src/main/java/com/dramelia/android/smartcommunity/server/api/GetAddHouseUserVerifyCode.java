/*
 * Submits a FamilyInfo to mobile_apps/house_user_add and expects AddHouseUserAuthData back. The
 * body is the serialization of the given object by the Gson that GsonTools provides, so its keys
 * follow how that Gson maps FamilyInfo. toServer shows a loading message, then posts.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.AddHouseUserAuthData;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.FamilyInfo;
import com.dramelia.android.smartcommunity.utils.GsonTools;
import com.solvirio.server.HttpCallbackV2;

public class GetAddHouseUserVerifyCode extends ServerApiV2<BaseEntityV2<AddHouseUserAuthData>> {
    public final static int request_code = 10020;

    public GetAddHouseUserVerifyCode(HttpCallbackV2 callback, FamilyInfo familyInfo) {
        super(callback, "mobile_apps/house_user_add", request_code);
        params.setBodyContent(GsonTools.getGson().toJson(familyInfo));
    }

    public void toServer() {
        showLoading("获取中...");
        post();
    }
}
