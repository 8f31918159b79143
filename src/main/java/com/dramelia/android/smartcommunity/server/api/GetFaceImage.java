/*
 * Prepares a request for the user's stored face image, with base-class messages turned off through
 * setShowMessage(false). Only uid and cmutyId are set here, and toServer is not overridden, so
 * sending follows ServerApiV2's default.
 */
package com.dramelia.android.smartcommunity.server.api;

import android.text.TextUtils;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

public class GetFaceImage extends ServerApiV2<BaseEntityV2<String>> {
    public static final int request_code = 10023;


    public GetFaceImage(HttpCallbackV2 callback) {
        super(callback, "face/get_faceImg", request_code);
        setShowMessage(false);
        String uid = LoginManager.getInstance().getUid();
        // An empty uid is sent as "0", so the parameter always has a value.
        params.addParameter("uid", TextUtils.isEmpty(uid) ? "0" : LoginManager.getInstance().getUid());
        params.addParameter("cmutyId", CommunityManager.getInstance().getCurrentCmuty().getCmutyId());
    }


}
