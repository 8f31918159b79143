/*
 * Fetches replacement-card records with a GET, putting the user's phone in the query string, where
 * "" + turns a null phone into "null".
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

public class RepalceRecordApi extends ServerApiV2<BaseEntityV2<String>> {
	public static final int request_code =10043;
	
	public RepalceRecordApi( HttpCallbackV2 callback) {
		super(callback, "replaceCard/repalceRecord", request_code);
		params.addQueryStringParameter("phone", "" + LoginManager.getInstance().getPhone());
	}
	
	@Override
	public void toServer() {
		
		get();
	}
	
}
