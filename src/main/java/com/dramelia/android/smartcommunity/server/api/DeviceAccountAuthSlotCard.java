/*
 * Posts a JSON command to card_auth/send_cmd for one device, identified by its code, on behalf of
 * the logged-in user's phone. toServer sends it without a loading message.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAccountAuthSlotCard extends ServerApiV2<BaseEntityV2<String>> {

    public final static int request_code = 10030;

    public DeviceAccountAuthSlotCard(HttpCallbackV2 callback, String deviceCode) {
        super(callback,"card_auth/send_cmd",request_code);
        JSONObject jsonObject = new JSONObject();
        // If put fails, the exception is only printed and the body goes out with the keys added so
        // far.
        try {
            jsonObject.put("phone", LoginManager.getInstance().getPhone());
            jsonObject.put("dcode", deviceCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setHeader("ContentType","application/json");
        params.setBodyContent(jsonObject.toString());
    }

    public void toServer() {
        post();
    }
}
