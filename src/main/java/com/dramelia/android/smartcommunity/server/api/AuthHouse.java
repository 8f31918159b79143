/*
 * Checks a card or room code against a community by posting a JSON body to card_auth/check_card,
 * and the reply carries an Integer payload. The body mixes ids from the given AuthCommunityInfo
 * with the logged-in user's phone and uid from LoginManager. Nothing is sent until toServer is
 * called, and no loading message is shown.
 */
package com.dramelia.android.smartcommunity.server.api;

import android.util.Log;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.AuthCommunityInfo;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHouse extends ServerApiV2<BaseEntityV2<Integer>> {
    public final static int request_code = 10027;

    public AuthHouse(HttpCallbackV2 callback, String code, String name, AuthCommunityInfo authCommunityInfo) {
        super(callback, "card_auth/check_card", request_code);
        params.setHeader("ContentType","application/json");
        JSONObject jsonObject = new JSONObject();
        // Each id is wrapped in String.valueOf, so the server gets JSON strings. A cmutyId of 12
        // is sent as "12", not 12.
        try {
            jsonObject.put("cmutyId",String.valueOf(authCommunityInfo.getCmutyId()));
            jsonObject.put("roomNum",name);
            jsonObject.put("code",code);
            jsonObject.put("strictId",String.valueOf(authCommunityInfo.getStrictId()));
            jsonObject.put("houseId",String.valueOf(authCommunityInfo.getHouseId()));
            jsonObject.put("phone", LoginManager.getInstance().getPhone());
            jsonObject.put("uid",LoginManager.getInstance().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("HttpClient", "AuthHouse: " + jsonObject.toString());
        params.setBodyContent(jsonObject.toString());
    }

    public void toServer() {
        post();
    }
}
