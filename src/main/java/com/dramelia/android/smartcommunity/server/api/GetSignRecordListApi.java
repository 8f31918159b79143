/*
 * Fetches the user's sign-in records for one month in a single page. The constructor builds a JSON
 * body from uid, phone, the given monthDate and fixed paging, and sets it on params. toServer then
 * posts it.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.SignRecordInfo;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSignRecordListApi extends ServerApiV2<BaseEntityV2<SignRecordInfo>> {


    public static final int request_code = 100141;

    /**
     * monthDate is passed through unchanged, and with Android's JSONObject a null value removes
     * the key, so the body would carry no monthDate.
     */
    public GetSignRecordListApi(String monthDate, HttpCallbackV2 callback) {
        super(callback, "http://203.0.113.10:30026/luckyDraw/signRecord/getSignRecordPageByCond", request_code);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uid", LoginManager.getInstance().getUid());
            jsonObject.put("phone", LoginManager.getInstance().getPhone());
            // Page "0" with size "100", sent as strings, lets one request cover more records than
            // a month has days.
            jsonObject.put("pageSize", "100");
            jsonObject.put("pageNo", "0");
            jsonObject.put("monthDate", monthDate);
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
