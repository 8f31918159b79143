/*
 * Asks for the user's total points. It adds only the phone through addParameter and does not
 * override toServer, so the base class decides the HTTP method and where the phone is placed.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.UserIntegralInfo;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

public class GetUserTotalIntegralApi extends ServerApiV2<BaseEntityV2<UserIntegralInfo>> {
	public static final int request_code =100321;

	public GetUserTotalIntegralApi( HttpCallbackV2 callback) {
		super(callback, "http://203.0.113.10:30026/luckyDraw/user/integral/getUserIntegral", request_code);
		// Prefixing "" turns a null phone into the text "null" instead of passing null.
		params.addParameter("phone",""+ LoginManager.getInstance().getPhone());
	}
}
