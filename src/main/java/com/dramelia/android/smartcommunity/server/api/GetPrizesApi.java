/*
 * Queries the logged-in user's prize-draw records one page at a time. Unlike most sibling classes,
 * the body is built in toPost rather than in the constructor. Each toPost call rewrites the shared
 * jsonObject field and the params body, then posts, so one instance can fetch several pages in
 * turn. toServer posts whatever body the last toPost set.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.CouponsListInfo;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPrizesApi extends ServerApiV2<BaseEntityV2<CouponsListInfo>> {


    public static final int request_code = 10040;

    /**
     * Kept across toPost calls, and removing the five keys first leaves only the current call's
     * values in it.
     */
    JSONObject jsonObject = new JSONObject();

    public GetPrizesApi(HttpCallbackV2 callback) {
        super(callback, "http://203.0.113.10:30026/luckyDraw/drawPeople/queryDrawPeople", request_code);
    }


    public void toPost(int status, int pageNo, int pageSize) {

        try {
            jsonObject.remove("status");
            jsonObject.remove("pageNo");
            jsonObject.remove("pageSize");
            jsonObject.remove("peopleId");
            jsonObject.remove("phone");

            // Numbers go out as strings, e.g. status 1, page 2, size 10 become "1", "2" and "10".
            jsonObject.put("status", "" + status);
            jsonObject.put("pageNo", "" + pageNo);
            jsonObject.put("pageSize", "" + pageSize);
            // Uid and phone are trimmed, so LoginManager must return non-null values for both
            // here.
            jsonObject.put("peopleId", LoginManager.getInstance().getUid().trim());
            jsonObject.put("phone", LoginManager.getInstance().getPhone().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Drops any "appv" parameter from params before this JSON body is attached.
        params.removeParameter("appv");
        params.setHeader("ContentType", "application/json");
        params.setBodyContent(jsonObject.toString());
        post();
    }


    @Override
    public void toServer() {
        // Before any toPost call, this class has set no body.
        post();
    }
}
