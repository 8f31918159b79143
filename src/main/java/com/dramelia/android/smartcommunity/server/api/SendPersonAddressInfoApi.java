/*
 * Saves a recipient's name, phone and address for a sign-in prize. The constructor builds a JSON
 * body from these plus the logged-in uid and phone and sets it on params. toServer posts it.
 */
package com.dramelia.android.smartcommunity.server.api;

import android.text.TextUtils;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPersonAddressInfoApi extends ServerApiV2<BaseEntityV2<Object>> {
	public static final int request_code =100318;
	private final JSONObject jsonObject = new JSONObject();

	public SendPersonAddressInfoApi(String signId, String recUserName, String recPhone,
									String recAddress, HttpCallbackV2 callback) {
		super(callback, "http://203.0.113.10:30026/luckyDraw/signWinprizePeopleInfo/saveSignWinprizePeopleInfo", request_code);


		try {
			// With a null or empty signId the body has no id key at all; otherwise id carries
			// signId.
			if(!TextUtils.isEmpty(signId)){
				jsonObject.put("id",signId);
			}
			jsonObject.put("recAddress",recAddress);
			jsonObject.put("recPhone",recPhone);
			jsonObject.put("recUserName",recUserName);
			jsonObject.put("uid", LoginManager.getInstance().getUid());
			jsonObject.put("phone",LoginManager.getInstance().getPhone());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		params.setHeader("ContentType", "application/json");
		params.setBodyContent(jsonObject.toString());
	}
	
	@Override
	public void toServer() {
		
		post();
	}
}
