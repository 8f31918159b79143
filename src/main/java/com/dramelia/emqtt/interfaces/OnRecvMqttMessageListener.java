package com.dramelia.emqtt.interfaces;

/**
 * MQTT events, called on the client's own thread.
 */
public interface OnRecvMqttMessageListener {
    /**
     * Called after each (re)connect, once the user topic is subscribed.
     */
    void onConnected();

    /**
     * Called with each message payload as a UTF-8 string.
     */
    void onRecvMessage(String message);
}
