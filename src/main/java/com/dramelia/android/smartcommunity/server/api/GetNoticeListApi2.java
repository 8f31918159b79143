/*
 * Posts the same JSON message-list request to the same endpoint as GetNoticeListApi, but under its
 * own request code. The constructor fills cmutyId, type, msgId, size and uid into a reused
 * JSONObject with zero-based pages. Each toServer call writes pageNow and posts the whole object.
 * onRefresh resets to page 0 and loadMore advances by one. Responses are left to the callback.
 */
package com.dramelia.android.smartcommunity.server.api;

import android.text.TextUtils;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.MinCmuty;
import com.dramelia.android.smartcommunity.server.models.NoticeInfo;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticeListApi2 extends ServerApiV2<BaseEntityV2<List<NoticeInfo>>> {
    public static final int request_code = 10037;

    private int pageIndex;
    private final JSONObject jsonObject;

    public GetNoticeListApi2(HttpCallbackV2 callback, int noticType,int size) {
        super(callback, "message/messageList", request_code);
        MinCmuty minCmuty = CommunityManager.getInstance().getCurrentCmuty();
        jsonObject = new JSONObject();
        try {
            jsonObject.put("cmutyId", minCmuty.getCmutyId());
            jsonObject.put("type", noticType);
            jsonObject.put("msgId", 0);
            jsonObject.put("size", size);
            // An empty uid is replaced with "0" before it is stored.
            jsonObject.put("uid", TextUtils.isEmpty(LoginManager.getInstance().getUid())?"0":LoginManager.getInstance().getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pageIndex = 0;
    }

    @Override
    public void toServer() {
        try {
            // Replacing pageNow on the kept object means each send carries the current page, while
            // the other fields stay as set in the constructor.
            jsonObject.put("pageNow", pageIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setHeader("ContentType", "application/json");
        params.setBodyContent(jsonObject.toString());
        post();
    }

    public int getPageIndex() {
        return pageIndex;
    }


    public void onRefresh() {
        pageIndex = 0;
        toServer();
    }

    public void loadMore() {
        pageIndex++;
        toServer();
    }
}
