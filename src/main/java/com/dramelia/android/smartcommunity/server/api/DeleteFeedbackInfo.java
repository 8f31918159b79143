/*
 * Deletes one feedback entry by a GET, placing the feedback id into the {feedid} placeholder of
 * the path after showing a loading message.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApi;
import com.solvirio.server.HttpCallback;

public class DeleteFeedbackInfo extends ServerApi {
    public final static int request_code = 10014;

    public DeleteFeedbackInfo(HttpCallback callback, String feedId) {
        super(callback, "feedback/manage/delete/{feedid}", request_code);
        setUrlParams("feedid", feedId);
    }

    public void toServer() {
        showLoading("删除中...");
        get();
    }
}
