/*
 * Builds a one-shot POST that asks the lucky draw service for the user's winning records, 15 per
 * page. The page number is fixed when the object is built, so each page needs a new instance.
 * toServer only sends the body prepared here.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.DrawOverInfo;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDrawRecordInfoApi extends ServerApiV2<BaseEntityV2<DrawOverInfo>> {
    public static final int request_code = 100318;
    private final JSONObject jsonObject = new JSONObject();

    public GetDrawRecordInfoApi( int pageIndex,HttpCallbackV2 callback) {
        super(callback,"http://203.0.113.10:30026/luckyDraw/signWinprizePeople/getWinprizePageByCond", request_code);

        try {
            jsonObject.put("pageSize",15);
            jsonObject.put("pageNo", pageIndex);
            // status is always sent as 1 here, unlike the joined-draw request, which sends no
            // status.
            jsonObject.put("status",1);
            jsonObject.put("uid", LoginManager.getInstance().getUid());
            jsonObject.put("phone", LoginManager .getInstance().getPhone());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setHeader("ContentType", "application/json");
        // The body is serialized once here as a string, so later changes to jsonObject are not
        // sent.
        params.setBodyContent(jsonObject.toString());
    }


    @Override
    public void toServer() {

        post();
    }
}
