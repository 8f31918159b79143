/*
 * Marks one draw message as read. msgId goes in the query string, no body is set, and toServer
 * posts.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.solvirio.server.HttpCallbackV2;

public class SetDrawReadStatusApi extends ServerApiV2<BaseEntityV2<Object>> {
	public static final int request_code =100316;
	private int pageIndex;

	public SetDrawReadStatusApi(String msgId,HttpCallbackV2 callback) {
		super(callback, "http://203.0.113.10:30026/luckyDraw/activity/msg/setMsgRead", request_code);

		params.setHeader("ContentType", "application/json");
		params.addQueryStringParameter("msgId",msgId);
		pageIndex =0;
	}
	
	@Override
	public void toServer() {
		
		post();
	}
}
