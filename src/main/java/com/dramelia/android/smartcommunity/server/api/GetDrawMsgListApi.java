/*
 * Pages through draw activity messages for the logged-in phone at an absolute URL, ten per page.
 * The page size and phone are fixed at construction. Each toServer call puts the current page into
 * the pageIndex query parameter and posts, and onRefresh or loadMore adjust the page first.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.DrawRecordListInfo;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

public class GetDrawMsgListApi extends ServerApiV2<BaseEntityV2<DrawRecordListInfo>> {
    public final static int request_code = 100316;

    private int pageIndex;

    public GetDrawMsgListApi(HttpCallbackV2 callback) {
        super(callback, "http://203.0.113.10:30026/luckyDraw/activity/msg/page", request_code);
        params.addQueryStringParameter("pageSize", "10");
        params.addQueryStringParameter("phone", LoginManager.getInstance().getPhone());
        // Pages are zero-based here, unlike GetCallOutListApi. A refresh followed by one loadMore
        // sends 0 and then 1.
        pageIndex = 0;
    }

    public void toServer() {
        // The old value is removed first so that the query holds only the current pageIndex.
        params.removeParameter("pageIndex");
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.setHeader("ContentType", "application/json");
        post();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void onRefresh() {
        this.pageIndex = 0;
        toServer();
    }

    public void loadMore() {
        this.pageIndex++;
        toServer();
    }
}
