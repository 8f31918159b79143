/*
 * Reads the advert switch status from a getAdvertSwitchStatus endpoint given as an absolute URL.
 * The constructor prepares a one-field JSON body and a JSON content header, and toServer issues
 * the request with get().
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdOpenStatusApi extends ServerApiV2<BaseEntityV2<Object>> {

    public final static int request_code = 100148;

    public GetAdOpenStatusApi(HttpCallbackV2 callback) {
        super(callback, "http://203.0.113.10:30026/luckyDraw/adv/switch/getAdvertSwitchStatus", request_code);
        params.setHeader("ContentType", "application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("test", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setBodyContent(jsonObject.toString());
    }

    /**
     * No loading message is shown.
     */
    public void toServer() {
        get();
    }
}
