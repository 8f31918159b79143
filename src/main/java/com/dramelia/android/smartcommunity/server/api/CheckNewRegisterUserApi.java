/*
 * Builds a request to a registGiveIntegral endpoint given as an absolute URL, with the logged-in
 * user's phone as its only query parameter. This class defines no toServer, so sending is left to
 * inherited methods.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

public class CheckNewRegisterUserApi extends ServerApiV2<BaseEntityV2<Object>> {

    public final static int request_code = 100318;

    public CheckNewRegisterUserApi(HttpCallbackV2 callback) {
        super(callback, "http://203.0.113.10:30026/luckyDraw/smartnews/phone/user/registGiveIntegral", request_code);
        params.addQueryStringParameter("phone", LoginManager.getInstance().getPhone());
    }

}
