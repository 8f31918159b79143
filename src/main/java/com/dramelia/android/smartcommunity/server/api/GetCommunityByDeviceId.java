/*
 * Looks up the community a device belongs to by sending its code as dcode to card_auth/devcmutys
 * and reading an AuthCommunityInfo. Sending is left to inherited methods.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.AuthCommunityInfo;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.solvirio.server.HttpCallbackV2;

public class GetCommunityByDeviceId extends ServerApiV2<BaseEntityV2<AuthCommunityInfo>> {

    public final static int request_code = 10029;

    public GetCommunityByDeviceId(HttpCallbackV2 callback,String deviceId) {
        super(callback,"card_auth/devcmutys",request_code);
        params.addQueryStringParameter("dcode",deviceId);
    }
}
