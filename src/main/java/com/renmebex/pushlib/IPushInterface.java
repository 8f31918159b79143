/*
 * Callback set for push events: registration success or failure, unregistering, pause and resume,
 * alias, and received, clicked and custom messages. Each message arrives as a Message.
 */
package com.renmebex.pushlib;

import android.content.Context;

import com.renmebex.pushlib.model.Message;

/**
 * Push callbacks; the receivers post them on the main looper (PushHandler).
 */
public interface IPushInterface {
    void onRegister(Context context, String registrationId, int statusCode);

    void onUnRegister(Context context);

    void onResume(Context context);

    void onPaused(Context context);

    void onAlias(Context context, String alias);

    void onRegisterFailed(String errorCode, String errorMsg);

    void onMessage(Context context, Message message);

    void onMessageClicked(Context context, Message message);

    void onCustomMessage(Context context, Message message);
}
