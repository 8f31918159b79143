/*
 * Requests a verification code for the given phone number by posting JSON with that number and the
 * logged-in uid to app/sendVerify. toServer shows a loading message, then posts.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChangPhoneCodeApi extends ServerApiV2<BaseEntityV2<String>> {
    public final static int request_code = 10035;

    public GetChangPhoneCodeApi(HttpCallbackV2 callback, String phoneNumber) {
        super(callback, "app/sendVerify", request_code);

        JSONObject jsonObject = new JSONObject();
        try {
            // The phone sent here is the argument, not the logged-in phone. ChangPhoneNumberApi,
            // by contrast, sends LoginManager's phone under the same key.
            jsonObject.put("phone", phoneNumber);
            jsonObject.put("uid", LoginManager.getInstance().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setHeader("ContentType","application/json");

        params.setBodyContent(jsonObject.toString());
    }

    @Override
    public void toServer() {
        showLoading("获取验证码...");
        post();
    }
}
