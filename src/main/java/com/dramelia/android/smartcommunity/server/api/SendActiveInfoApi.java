/*
 * Sends an activity report for the logged-in phone to a log-service endpoint with a GET. The phone
 * and the fixed platform text "Android" go in the query string, and the reply data is typed
 * Object.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

public class SendActiveInfoApi extends ServerApiV2<BaseEntityV2<Object>> {


	public static final int request_code = 100119;

	public SendActiveInfoApi(HttpCallbackV2 callback) {
		super(callback, "http://203.0.113.20:8096/devlogs-service/day/life/upReport", request_code);
		params.addQueryStringParameter("phone", LoginManager.getInstance().getPhone());
		params.addQueryStringParameter("platform", "Android");

	}


	@Override
	public void toServer() {
		get();
	}
}
