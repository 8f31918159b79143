/*
 * Reports a completed integral task of the given type to the server through IntegralTaskApi. When
 * the response arrives, it logs the outcome and asks the personal center fragment to reload the
 * user's integral, if MainActivity and that fragment exist.
 */
package com.dramelia.android.smartcommunity.server;

import com.google.gson.Gson;
import com.dramelia.android.smartcommunity.common.AppUtils;
import com.dramelia.android.smartcommunity.server.api.IntegralTaskApi;
import com.dramelia.android.smartcommunity.ui.MainActivity;
import com.dramelia.android.smartcommunity.ui.PersonalCenterFragment;

public class IntegralTaskUtils {

    public static void toCompleteTask(int type){
        new IntegralTaskApi(type, (code, error, result, reqCode) -> {
            String task = "";
            // Types 2 to 5 get a label used only in the log; any other type leaves the label
            // empty.
            switch (type){
                case 2:
                    task = "每日打开APP";
                    break;
                case 3:
                    task = "每日签到";
                    break;
                case 4:
                    task = "使用APP开门";
                    break;
                case 5:
                    task = "点击开屏广告";
                    break;
            }
            String msg = "完成 "+task+" 任务： "+code + "_" + error + "     " + new Gson().toJson(result);
            AppUtils.log("ccc",msg);
            // Both null checks let the callback finish quietly when the activity or fragment is
            // gone.
            if (MainActivity.instance!=null){
                PersonalCenterFragment fragment = MainActivity.instance.getPersonalCenterFragment();
                if (fragment!=null){
                    fragment.getUserIntegral();
                }
            }
        }).toServer();
    }
}
