/*
 * Pages through call-out records for the logged-in phone by posting JSON to umengMsg/queryByPage.
 * A single JSONObject lasts as long as this object: the constructor fills phone and size, and each
 * toServer call overwrites pageNow with the current page before posting. onRefresh and loadMore
 * set the page first, then send.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.CallOutListInfo;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCallOutListApi extends ServerApiV2<BaseEntityV2<List<CallOutListInfo>>> {

    public final static int request_code = 10041;

    /**
     * Reused across requests, so only pageNow changes from one page to the next.
     */
    private final JSONObject jsonObject ;
    private int pageIndex;

    public GetCallOutListApi(HttpCallbackV2 httpCallback,int pageSize) {
        super(httpCallback, "umengMsg/queryByPage", request_code);
        jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", LoginManager.getInstance().getPhone());
            jsonObject.put("size",pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Pages start at 1. A refresh followed by two loadMore calls sends pageNow 1, 2 and 3.
        pageIndex = 1;
    }

    public void toServer() {
        try {
            jsonObject.put("pageNow",pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.setHeader("ContentType","application/json");
        params.setBodyContent(jsonObject.toString());
        post();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void onRefresh() {
        this.pageIndex = 1;
        toServer();
    }

    public void loadMore() {
        this.pageIndex++;
        toServer();
    }
}
