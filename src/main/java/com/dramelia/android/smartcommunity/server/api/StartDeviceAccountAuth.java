/*
 * Sends a device code with the user's uid and phone as query parameters to a relative card-auth
 * path. There is no toServer override, so the base class decides how the request goes out.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

public class StartDeviceAccountAuth extends ServerApiV2<BaseEntityV2<String>> {
    public static final int request_code =10028;
    public StartDeviceAccountAuth(HttpCallbackV2 callback,String dcode) {
        super(callback, "card_auth/devcmd", request_code);
        params.addQueryStringParameter("dcode",dcode);
        params.addQueryStringParameter("uid",LoginManager.getInstance().getUid());
        params.addQueryStringParameter("phone",LoginManager.getInstance().getPhone());
    }
}
