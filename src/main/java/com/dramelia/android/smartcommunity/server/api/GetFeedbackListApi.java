/*
 * Posts a JSON request for the user's feedback list, ten items per page, with page numbers
 * starting at 1. The constructor stores uid and size in a shared JSONObject. Each toServer call
 * overwrites pageNow in that object and sends the whole object as the body. onRefresh goes back to
 * page 1 and loadMore moves forward one page. Results go to the callback and are not kept here.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.ComplintFeedback;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFeedbackListApi extends ServerApiV2<BaseEntityV2<List<ComplintFeedback>>> {
    public static final int request_code = 10140;
    private final JSONObject jsonObject = new JSONObject();
    /**
     * One-based page number, reset to 1 by onRefresh and increased by loadMore before sending.
     */
    private int pageNow;

    public GetFeedbackListApi(HttpCallbackV2 callback) {
        super(callback, "feedback/feedBackList", request_code);
        try {
            jsonObject.put("uid", LoginManager.getInstance().getUid());
            jsonObject.put("size", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pageNow = 1;
    }

    @Override
    public void toServer() {
        try {
            // put replaces the previous pageNow, so the body always carries the page being
            // requested.
            jsonObject.put("pageNow", pageNow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setHeader("ContentType", "application/json");
        params.setBodyContent(jsonObject.toString());
        post();
    }

    public int getPageIndex() {
        return pageNow;
    }

    public void onRefresh() {
        pageNow = 1;
        toServer();
    }

    public void loadMore() {
        pageNow++;
        toServer();
    }
}
