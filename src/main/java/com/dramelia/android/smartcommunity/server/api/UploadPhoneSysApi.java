/*
 * Saves the phone's brand, model, system version and device token to the server as a JSON POST
 * body, tied to the logged-in user's phone number.
 */
package com.dramelia.android.smartcommunity.server.api;

import android.util.Log;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhoneSysApi extends ServerApiV2<BaseEntityV2<String>> {

    public static final int request_code = 10042;

    public UploadPhoneSysApi(HttpCallbackV2 callback, String brand, String brandModel,String version,String deviceToken) {

        super(callback, "phoneSys/save", request_code);
        params.setHeader("ContentType", "application/json");
        JSONObject jsonObject = new JSONObject();
        // A failed put is only printed, and the fields added before it are still serialized and
        // sent below.
        try {
            jsonObject.put("phone", LoginManager.getInstance().getPhone());
            jsonObject.put("brand", brand);
            jsonObject.put("sysType", 1);
            jsonObject.put("brandModel", brandModel);
            jsonObject.put("version", version);
            jsonObject.put("deviceToken", deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("HttpClient", "UploadPhoneSysApi: " + jsonObject.toString());
        // The JSON goes in as raw body text, so the request carries one string rather than form
        // fields.
        params.setBodyContent(jsonObject.toString());
    }

    @Override
    public void toServer() {
        post();
    }
}
