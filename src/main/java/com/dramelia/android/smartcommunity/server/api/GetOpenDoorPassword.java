/*
 * Fetches door-opening passwords for the user in the current community over GET and turns the JSON
 * response into TimeSecretPassword entries. onSuccess reads the attach array and works out each
 * password's end time from the response's recordId. On an OK status it stores the list and reports
 * code 1; otherwise it shows the message and reports code 2. getList returns the last stored list,
 * which is null until a successful response arrives.
 */
package com.dramelia.android.smartcommunity.server.api;

import com.dramelia.android.smartcommunity.server.ServerApi;
import com.dramelia.android.smartcommunity.server.models.TimeSecretPassword;
import com.dramelia.android.smartcommunity.utils.CommunityManager;
import com.dramelia.android.smartcommunity.utils.LoginManager;
import com.solvirio.server.HttpCallback;
import com.solvirio.tools.ToolsDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOpenDoorPassword extends ServerApi {
    public static final int request_code = 10007;

    private List<TimeSecretPassword> list;

    public GetOpenDoorPassword(HttpCallback callback) {
        super(callback, "door/pwd/mobile/doorpwd", request_code);
        params.addQueryStringParameter("uid", LoginManager.getInstance().getUid());
        params.addQueryStringParameter("cmutyId", CommunityManager.getInstance().getCurrentCmuty().getCmutyId() + "");
    }

    @Override
    public void onSuccess(String string) {
        if (!checkData(string)) {
            callback.onMessage(2, "数据错误", request_code);
            return;
        }
        List<TimeSecretPassword> list = new ArrayList<>();
        // With these empty defaults, a response that fails to parse before status is read counts
        // as not OK.
        String status = "";
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(string);
            status = jsonObject.optString("status");
            message = jsonObject.optString("message");
            // recordId is read as a string and then parsed. A missing or non-numeric value throws
            // NumberFormatException before the attach array is read, which leaves the list empty.
            long recordId = Long.parseLong(jsonObject.optString("recordId"));
            JSONArray jsonArray = jsonObject.getJSONArray("attach");
            for (int i = 0; i < jsonArray.length(); i++) {
                TimeSecretPassword timeSecretPassword = new TimeSecretPassword();
                timeSecretPassword.setStrict(jsonArray.getJSONObject(i).optString("strict"));
                timeSecretPassword.setStrictId(jsonArray.getJSONObject(i).optString("strictId"));
                timeSecretPassword.setPwd(jsonArray.getJSONObject(i).optString("pwd"));
                timeSecretPassword.setHpwd(jsonArray.getJSONObject(i).optString("hpwd"));
                timeSecretPassword.setDpwd(jsonArray.getJSONObject(i).optString("dpwd"));
                timeSecretPassword.setPwd15Min(jsonArray.getJSONObject(i).optString("pwd15Min"));
                // recordId is used as a time in epoch milliseconds, and 15 * 60 * 1000 = 900000 ms
                // is added to get the end of the 15-minute password. For example, 1000000 becomes
                // 1900000.
                timeSecretPassword.setEndDate(ToolsDate.dateFormatNormal(new Date(recordId + 15 * 60 * 1000)));
                // The two-hour end time is 2 * 60 * 60 * 1000 = 7200000 ms after recordId.
                timeSecretPassword.setEndHourDate(ToolsDate.dateFormatNormal(new Date(recordId + 2 * 60 * 60 * 1000)));
                // The day password's end date comes from the device clock, not from recordId.
                timeSecretPassword.setEndDayDate(ToolsDate.dateFormatDay(new Date()));
                list.add(timeSecretPassword);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // The new list replaces the old one only on an OK status. After a JSONException or a
        // recordId that is not a number, the entries parsed before it are still stored if the
        // status was read as OK.
        if (isOKStatus(status)) {
            this.list = list;
            callback.onMessage(1, message, request_code);
        } else {
            showMessage(message, false);
            callback.onMessage(2, message, reqCode);
        }
    }

    public List<TimeSecretPassword> getList() {
        return list;
    }

    @Override
    public void toServer() {
        showLoading("获取密码...");
        get();
    }
}
