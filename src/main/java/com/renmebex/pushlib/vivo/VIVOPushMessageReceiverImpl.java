/*
 * Forwards vivo push events to a static IPushInterface set through setIPushInterface. A
 * notification click becomes onMessageClicked with the message params as data, and a new
 * registration id becomes onRegister with the vivo device type. Both post through PushHandler's
 * handler and do nothing while no listener is set.
 */
package com.renmebex.pushlib.vivo;

import android.content.Context;

import com.renmebex.pushlib.IPushInterface;
import com.renmebex.pushlib.PushType;
import com.renmebex.pushlib.model.Message;
import com.renmebex.pushlib.model.Target;
import com.renmebex.pushlib.utils.PushHandler;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VIVOPushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    private static IPushInterface sIPushInterface;

    /**
     * Passing null here is the only way this class offers to unset the listener.
     */
    public static void setIPushInterface(IPushInterface iPushInterface) {
        sIPushInterface = iPushInterface;
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        // A null notification is dropped just like a missing listener.
        if (null == sIPushInterface || null == upsNotificationMessage) {
            return;
        }
        Message message = new Message();
        message.setData(upsNotificationMessage.getParams());
        message.setTarget(Target.VIVO);
        PushHandler.handler().post(() -> sIPushInterface.onMessageClicked(context, message));
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        if (null != sIPushInterface) {
            PushHandler.handler().post(() -> sIPushInterface.onRegister(context, regId, PushType.VIVO.getDeviceType()));
        }
    }
}
