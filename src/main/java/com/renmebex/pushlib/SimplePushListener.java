/*
 * Implements the IPushInterface callbacks as empty methods, so a subclass overrides only the
 * events it cares about and the rest do nothing.
 */
package com.renmebex.pushlib;

import android.content.Context;

import com.renmebex.pushlib.model.Message;

public class SimplePushListener implements IPushInterface {
    /**
     * Ignores the registration id and status code; a subclass must override this to keep them.
     */
    @Override
    public void onRegister(Context context, String registrationId, int statusCode) {

    }

    @Override
    public void onUnRegister(Context context) {

    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPaused(Context context) {

    }

    @Override
    public void onAlias(Context context, String alias) {

    }

    /**
     * Unlike the other callbacks, receives no Context, only the error code and message as strings.
     */
    @Override
    public void onRegisterFailed(String errorCode, String errorMsg) {

    }

    @Override
    public void onMessage(Context context, Message message) {

    }

    @Override
    public void onMessageClicked(Context context, Message message) {

    }

    @Override
    public void onCustomMessage(Context context, Message message) {

    }
}
