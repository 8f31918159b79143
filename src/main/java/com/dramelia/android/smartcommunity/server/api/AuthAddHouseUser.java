/*
 * Verifies a code for a house by a GET to mobile_apps/authChangeStatus and reads a string payload.
 * toServer shows a loading message before sending.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.solvirio.server.HttpCallbackV2;

public class AuthAddHouseUser extends ServerApiV2<BaseEntityV2<String>> {
    public final static int request_code = 10021;

    public AuthAddHouseUser(HttpCallbackV2 callback, long houseId, String verifyCode, int account_type) {
        super(callback, "mobile_apps/authChangeStatus", request_code);
        // The house id is sent under the query key ownerId. The account type goes out as its
        // decimal text, so 2 becomes "2".
        params.addQueryStringParameter("ownerId", "" + houseId);
        params.addQueryStringParameter("code", verifyCode);
        params.addQueryStringParameter("utype", "" + account_type);
    }

    public void toServer() {
        showLoading("提交中...");
        get();
    }
}
