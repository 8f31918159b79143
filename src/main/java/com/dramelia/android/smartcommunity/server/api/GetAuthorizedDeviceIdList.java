/*
 * Fetches the door device ids the logged-in user may use from mobile_batch/user_doors. Message
 * display is switched off through setShowMessage(false).
 */
package com.dramelia.android.smartcommunity.server.api;

import android.text.TextUtils;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import java.util.List;

public class GetAuthorizedDeviceIdList extends ServerApiV2<BaseEntityV2<List<String>>> {
    public final static int request_code = 10026;

    public GetAuthorizedDeviceIdList(HttpCallbackV2 callback) {
        super(callback, "mobile_batch/user_doors", request_code);
        // An empty or null uid is sent as "0", so the uid query parameter is always present.
        params.addQueryStringParameter("uid", TextUtils.isEmpty(LoginManager.getInstance().getUid()) ? "0" : LoginManager.getInstance().getUid());
        setShowMessage(false);
    }
}
