/*
 * Fetches the logged-in user's houses in one community from mobile_apps/house, sending the
 * community id as cmutyId and the uid from LoginManager. Sending is left to inherited methods.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.OwnerHouse;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import java.util.List;

public class GetCmuttyOwnerHouseList extends ServerApiV2<BaseEntityV2<List<OwnerHouse>>> {
    public final static int request_code = 10018;

    public GetCmuttyOwnerHouseList(HttpCallbackV2 callback, long cmutyId) {
        super(callback, "mobile_apps/house", request_code);
        params.addQueryStringParameter("cmutyId", "" + cmutyId);
        // Concatenation turns a null uid into the text "null".
        params.addQueryStringParameter("uid", "" + LoginManager.getInstance().getUid());
    }
}
