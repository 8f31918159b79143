/*
 * Saves a feedback message through the older ServerApi base by posting form body parameters to
 * feedback/manage/save. The owner id and phone come from LoginManager, and the community id comes
 * from CommunityManager's current community.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApi;
import com.dramelia.android.smartcommunity.server.models.MinCmuty;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallback;

public class CommitFeedbackInfo extends ServerApi {
    public final static int request_code = 10013;

    public CommitFeedbackInfo(HttpCallback callback, String content, String feedId) {
        super(callback, "feedback/manage/save", request_code);
        // A current community must be set before construction, because getCmutyId is called on the
        // result directly.
        MinCmuty currentCmuty = CommunityManager.getInstance().getCurrentCmuty();
        params.addBodyParameter("ownerId", LoginManager.getInstance().getUid());
        params.addBodyParameter("cmutyId", "" + currentCmuty.getCmutyId());
        params.addBodyParameter("content", content);
        params.addBodyParameter("iphone", LoginManager.getInstance().getPhone());
        // feedId is optional. When it is null the parameter is left out; otherwise it is sent with
        // the content.
        if (feedId != null) {
            params.addBodyParameter("feedId", feedId);
        }

    }

    public void toServer() {
        showLoading("提交反馈...");
        post();
    }
}
