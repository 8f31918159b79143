/*
 * Receives OPPO data messages, passes them to the base service with the application context, then
 * forwards the content to a static IPushInterface as an OPPO-tagged Message posted through
 * PushHandler's handler. With no listener registered, the message is built and dropped.
 */
package com.renmebex.pushlib.oppo;

import android.content.Context;

import com.renmebex.pushlib.IPushInterface;
import com.renmebex.pushlib.model.Message;
import com.renmebex.pushlib.model.Target;
import com.renmebex.pushlib.utils.PushHandler;
import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;

public class OPPOReceiver extends CompatibleDataMessageCallbackService {

    private static IPushInterface sIPushInterface = null;

    public static void registerInterface(IPushInterface pushInterface) {
        sIPushInterface = pushInterface;
    }

    public static void clearPushInterface() {
        sIPushInterface = null;
    }

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        Context appContext = context.getApplicationContext();
        super.processMessage(appContext, dataMessage);
        String content = dataMessage.getContent();
        Message message = new Message();
        message.setTarget(Target.OPPO);
        message.setExtra(content);
        if (null != sIPushInterface) {
            // The listener gets the original context, not the application context given to the
            // base class.
            PushHandler.handler().post(() -> sIPushInterface.onCustomMessage(context, message));
        }
    }
}
