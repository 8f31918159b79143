/*
 * Requests deletion of the logged-in user's face image in the current community through
 * face/delete_img, with cmutyId and uid as query parameters. No toServer is defined here.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

public class DeleteFace extends ServerApiV2<BaseEntityV2<String>> {
    public final static int request_code = 10025;

    public DeleteFace(HttpCallbackV2 callback) {
        super(callback, "face/delete_img", request_code);
        // The current community must be set before construction, since its id is read directly.
        params.addQueryStringParameter("cmutyId", String.valueOf(CommunityManager.getInstance().getCurrentCmuty().getCmutyId()));
        params.addQueryStringParameter("uid", String.valueOf(LoginManager.getInstance().getUid()));
    }
}
