/*
 * Uploads one ad statistics record. The constructor copies fields of the given AdDataStatistics,
 * plus uid, phone and the device brand, into a JSON body under the server's key names. toServer
 * posts it.
 */
package com.dramelia.android.smartcommunity.server.api;

import android.os.Build;

import com.dramelia.android.smartcommunity.ad.bean.AdDataStatistics;
import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class SendAdDataStatisticsApi extends ServerApiV2<BaseEntityV2<Object>> {
	public static final int request_code =10044;
	

	
	/**
	 * info must be non-null, since its fields are read directly.
	 */
	public SendAdDataStatisticsApi(AdDataStatistics info, HttpCallbackV2 callback) {
		super(callback, "http://203.0.113.20:8096/devlogs-service/ad/addAdCensus", request_code);
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", LoginManager.getInstance().getUid());
			jsonObject.put("phone", LoginManager.getInstance().getPhone());
			// Build.BRAND is the brand string Android reports for the device.
			jsonObject.put("phoneType", Build.BRAND);
			jsonObject.put("vendor", info.vendor);
			// Platform is the number 0 here, whereas SendActiveInfoApi sends the text "Android".
			jsonObject.put("platform", 0);
			jsonObject.put("displayCount", info.displayCount);

			// Field and key names differ: clickNum goes out as clickCount, adPlayStatus as status,
			// adTotalPlayTime as exposureTime and adStartExposureTime as timespan, so keep this
			// mapping when renaming fields.
			jsonObject.put("clickCount", info.clickNum);

			jsonObject.put("status", info.adPlayStatus);
			jsonObject.put("exposureTime", info.adTotalPlayTime);
			jsonObject.put("timespan", info.adStartExposureTime);

			jsonObject.put("advType", info.advType);
			jsonObject.put("createTime", info.createTime);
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
