/*
 * Builds a one-shot POST to the lucky draw service that lists the draws the user has joined, 15
 * per page, keyed by uid and phone. The page number is fixed at construction and the JSON body is
 * built here, so toServer only posts it. Each page needs a new instance.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.DrawRecordNoStartInfo;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDrawRecordListApi extends ServerApiV2<BaseEntityV2<DrawRecordNoStartInfo>> {
    public static final int request_code = 100317;
    private final JSONObject jsonObject = new JSONObject();

    public GetDrawRecordListApi( int pageIndex,HttpCallbackV2 callback) {
        super(callback,"http://203.0.113.10:30026/luckyDraw/signJoinLuckdraw/getsignJoinLuckdrawPageByCond", request_code);

        try {
            jsonObject.put("pageSize",15);
            jsonObject.put("pageNo", pageIndex);
            // If put throws, the error is only printed, and the body is sent with the fields added
            // before it.
            jsonObject.put("uid", LoginManager.getInstance().getUid());
            jsonObject.put("phone", LoginManager .getInstance().getPhone());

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
