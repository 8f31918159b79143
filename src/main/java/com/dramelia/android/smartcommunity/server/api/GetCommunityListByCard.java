/*
 * Lists the communities tied to a card by sending the deviceId argument to card_auth/cmutylist
 * under the query key code. The reply is read as a list of AuthCommunityInfo.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.AuthCommunityInfo;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.solvirio.server.HttpCallbackV2;

import java.util.List;

public class GetCommunityListByCard extends ServerApiV2<BaseEntityV2<List<AuthCommunityInfo>>> {

    public final static int request_code = 10026;

    public GetCommunityListByCard(HttpCallbackV2 callback, String deviceId) {
        super(callback,"card_auth/cmutylist",request_code);
        params.addQueryStringParameter("code",deviceId);
    }
}
