/*
 * Moves the logged-in account to a new phone number by posting JSON to app/updatePhone. The body
 * holds the current phone from LoginManager, the new number and a verification code. toServer
 * shows a loading message, then posts.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangPhoneNumberApi extends ServerApiV2<BaseEntityV2<String>> {
    public final static int request_code = 10034;

    public ChangPhoneNumberApi(HttpCallbackV2 callback, String NewPhoneNumber, String code) {
        super(callback, "app/updatePhone", request_code);
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is only printed, so the body is still sent with whatever keys were
        // added before the failure.
        try {
            jsonObject.put("phone", LoginManager.getInstance().getPhone());
            jsonObject.put("newPhone", NewPhoneNumber);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.setHeader("ContentType","application/json");
        params.setBodyContent(jsonObject.toString());
    }

    @Override
    public void toServer() {
        showLoading("提交中...");
        post();
    }

    @Override
    public void onSuccess(String t) {
        super.onSuccess(t);
    }
}
