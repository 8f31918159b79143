/*
 * Builds a POST request for the current community's banner ads that have not expired. The
 * constructor reads the city and community IDs from the CommunityManager singleton. It writes them
 * into a JSON body on the inherited params, so toServer only has to call post.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.ad.bean.OwnBannerAdInfo;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.MinCmuty;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.solvirio.server.HttpCallbackV2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOwnBannerAdApi extends ServerApiV2<BaseEntityV2<List<OwnBannerAdInfo>>> {

    public static final int request_code = 10050;

    public GetOwnBannerAdApi(HttpCallbackV2 callback) {
        super(callback, "http://203.0.113.10:30026/luckyDraw/banner/getBannerNoExpire",
                request_code);
        JSONObject p = new JSONObject();
        try {
            // A current community must already be set before construction, because its getters are
            // called directly for both IDs.
            MinCmuty mMinCmuty = CommunityManager.getInstance().getCurrentCmuty();
            p.put("cityId", mMinCmuty.getCityId());
            p.put("cmutyId", mMinCmuty.getCmutyId());
            AppUtils.log("ad_sdk", "自有广告请求： " + mMinCmuty.getCityId() + "     " + mMinCmuty
                    .getCmutyId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is fixed here as a string, so a later change of community does not reach this
        // instance.
        params.setHeader("ContentType", "application/json");
        params.setBodyContent(p.toString());
    }

    @Override
    public void toServer() {
        post();
    }
}
