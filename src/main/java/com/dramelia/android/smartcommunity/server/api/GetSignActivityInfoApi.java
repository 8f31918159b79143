/*
 * Declares the request for the sign-in activity list: it passes only the callback, endpoint and
 * request code, adds no parameters and leaves toServer to the base class.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.SignActivityInfo;
import com.solvirio.server.HttpCallbackV2;

import java.util.List;

public class GetSignActivityInfoApi extends ServerApiV2<BaseEntityV2<List<SignActivityInfo>>> {


    public static final int request_code = 100329;


    public GetSignActivityInfoApi(HttpCallbackV2 callback) {
        super(callback, "http://203.0.113.10:30026/luckyDraw/signRule/findSignActivity", request_code);
    }


}
