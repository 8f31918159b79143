/*
 * Requests an SMS verification code for a phone number that is placed in the URL path. onSuccess
 * maps the response to callback codes: 1 with the record id when the status is OK, and 2 with a
 * message for bad data or any other status.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApi;
import com.dramelia.android.smartcommunity.server.models.BaseEntity;
import com.dramelia.android.smartcommunity.utils.GsonTools;
import com.solvirio.server.HttpCallback;

public class GetMsgCode extends ServerApi {
    public static final int request_code = 10001;

    public GetMsgCode(HttpCallback callback, String phone) {
        super(callback, "app/code/{phone}", request_code);
        setUrlParams("phone", phone);
    }

    @Override
    public void onSuccess(String string) {
        if (!checkData(string)) {
            // Code 2 reports failure to the callback, as in the error branch below.
            callback.onMessage(2, "数据错误", reqCode);
            return;
        }
        BaseEntity entity = GsonTools.getGson().fromJson(string, BaseEntity.class);
        if (isOKStatus(entity.getStatus())) {
            callback.onMessage(1, entity.getRecordId(), reqCode);
        } else {
            // Failure messages containing "未注册" are not shown to the user, but they still reach
            // the callback with code 2.
            if (!entity.getMessage().contains("未注册")) {
                showMessage(entity.getMessage(), false);
            }
            callback.onMessage(2, entity.getMessage(), reqCode);
        }
    }

    @Override
    public void toServer() {
        showLoading("获取验证码...");
        get();
    }
}
