/*
 * Fetches house card records for the logged-in phone from house_card/findHouseCard by a GET and
 * reads them as a list of CurrentHouseInfo. toServer sends without a loading message.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.CurrentHouseInfo;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallbackV2;

import java.util.List;

public class GetCurrentHouseInfoApi extends ServerApiV2<BaseEntityV2<List<CurrentHouseInfo>>>{

    public final static int request_code = 10033;

    public GetCurrentHouseInfoApi(HttpCallbackV2 callback) {
        super(callback,"house_card/findHouseCard",request_code);
        // Concatenation turns a null phone into the text "null".
        params.addQueryStringParameter("phone",""+ LoginManager.getInstance().getPhone());
    }

    public void toServer() {
        get();
    }
}
