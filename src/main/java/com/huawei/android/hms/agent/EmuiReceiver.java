/*
 * Relays HMS push callbacks to one static IPushInterface: a token becomes onRegister with the
 * HUAEWEI device type, and a pass-through payload becomes onCustomMessage with its UTF-8 text as
 * extra. A notification open or button click becomes onMessageClicked carrying the targetUrl of
 * the first pushMsg entry. Each delivery is posted through PushHandler's handler, and every path
 * does nothing while no listener is registered.
 */
package com.huawei.android.hms.agent;

import android.content.Context;
import android.os.Bundle;

import com.renmebex.pushlib.IPushInterface;
import com.renmebex.pushlib.PushType;
import com.renmebex.pushlib.model.Message;
import com.renmebex.pushlib.model.Target;
import com.renmebex.pushlib.utils.PushHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmuiReceiver extends PushReceiver {

    /**
     * Shared by all receiver instances; set by registerInterface and nulled by clearPushInterface.
     * Posted lambdas read this field when they run, not when they are posted.
     */
    private static IPushInterface sIPushInterface = null;

    public static void registerInterface(IPushInterface pushInterface) {
        sIPushInterface = pushInterface;
    }

    public static IPushInterface getPushInterface() {
        return sIPushInterface;
    }

    public static void clearPushInterface() {
        sIPushInterface = null;
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        if (null != sIPushInterface) {
            PushHandler.handler().post(() -> sIPushInterface.onRegister(context, token, PushType.HUAEWEI.getDeviceType()));
        }
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        super.onPushMsg(context, msg, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {

        try {

            String content = new String(msg, "UTF-8");
            if (null != sIPushInterface) {
                Message message = new Message();
                message.setTarget(Target.EMUI);
                message.setExtra(content);
                PushHandler.handler().post(() -> sIPushInterface.onCustomMessage(context, message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // Other events are ignored. pushMsg must be a JSON array: an empty array delivers nothing,
        // and a missing or malformed value throws inside the try and is only printed.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            if (null != sIPushInterface) {
                String pushMessage = extras.getString("pushMsg");
                try {
                    JSONArray jsonArray = new JSONArray(pushMessage);
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        if (null != jsonObject) {
                            Message message = new Message();
                            // A missing targetUrl becomes an empty string through optString rather
                            // than an error.
                            message.setExtraMapValue("targetUrl", jsonObject.optString("targetUrl"));
                            message.setTarget(Target.EMUI);
                            PushHandler.handler().post(() -> sIPushInterface.onMessageClicked(context, message));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
