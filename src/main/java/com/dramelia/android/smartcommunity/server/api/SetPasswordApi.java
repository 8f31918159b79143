/*
 * Sets the password for the logged-in phone. The constructor puts the phone, the password and its
 * confirmation into a JSON body. toServer shows a loading message and then posts.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordApi extends ServerApiV2<BaseEntityV2<String>> {


    public static final int request_code = 10032;

    public SetPasswordApi(HttpCallbackV2 callback, String password, String confirmpassword) {
        super(callback, "app/setPwd", request_code);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("phone", LoginManager.getInstance().getPhone());
            // Both values are sent exactly as given, and no comparison between them happens here.
            jsonObject.put("pwd", password);
            jsonObject.put("confirmPwd", confirmpassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.setHeader("ContentType", "application/json");
        params.setBodyContent(jsonObject.toString());

    }

    @Override
    public void toServer() {
        // The loading message is shown before post so it is visible while the request runs.
        showLoading("提交数据中...");
        post();
    }
}
