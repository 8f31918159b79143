/*
 * Reports that the user completed a points task. The constructor puts the task id, uid and phone
 * into a JSON body and sets it on params. toServer posts it, and the reply is typed as
 * DrawOverInfo.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.DrawOverInfo;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralTaskApi extends ServerApiV2<BaseEntityV2<DrawOverInfo>> {
	public static final int request_code =100324;
	private final JSONObject jsonObject = new JSONObject();

	public IntegralTaskApi(int taskId,HttpCallbackV2 callback) {
		super(callback, "http://203.0.113.10:30026/luckyDraw/user/integral/completeTask", request_code);

		try {
			
			// The key is the lowercase "taskid", and the int goes out as a JSON number.
			jsonObject.put("taskid",taskId);
			jsonObject.put("uid",LoginManager.getInstance().getUid());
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
