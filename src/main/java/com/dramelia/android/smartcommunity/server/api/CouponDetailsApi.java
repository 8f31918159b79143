/*
 * Requests the details of one coupon from a getPeopleDetail endpoint given as an absolute URL. The
 * coupon id is sent under the query key id, and the reply is read as CouponDetailsInfo. This class
 * has no toServer of its own.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.dramelia.android.smartcommunity.server.models.CouponDetailsInfo;
import com.solvirio.server.HttpCallbackV2;

public class CouponDetailsApi extends ServerApiV2<BaseEntityV2<CouponDetailsInfo>> {
    public final static int request_code = 100328;

    public CouponDetailsApi(String couponId, HttpCallbackV2 callback) {
        super(callback, "http://203.0.113.10:30026/luckyDraw/drawPeople/getPeopleDetail", request_code);
        params.addQueryStringParameter("id", couponId);
    }

}
