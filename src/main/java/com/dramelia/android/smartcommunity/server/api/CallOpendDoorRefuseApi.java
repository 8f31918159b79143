/*
 * Sends a refusal for a door-opening request by a GET to umengMsg/send_cmd. The device is
 * identified by its code and the request by its id, and the status goes out as a decimal string.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApiV2;
import com.dramelia.android.smartcommunity.server.models.BaseEntityV2;
import com.solvirio.server.HttpCallbackV2;

public class CallOpendDoorRefuseApi extends ServerApiV2<BaseEntityV2<String>> {
    public final static int request_code = 10040;

    /*
    @param id 开门请求的相关id
    @param status 拒绝状态
     */
    public CallOpendDoorRefuseApi(String deviceCode,String id,int status, HttpCallbackV2 callback) {
        super(callback, "umengMsg/send_cmd", request_code);
        params.addQueryStringParameter("dcode",deviceCode);
        params.addQueryStringParameter("id",id);
        params.addQueryStringParameter("status",""+status);
    }

    /**
     * No loading message is shown before the request.
     */
    public void toServer() {
        get();
    }
}
