/*
 * Process-wide singleton holding one Paho async MQTT client. init, connect retries and deferred
 * closes all run on one daemon executor thread, so they never overlap. init drops any old client
 * and builds a new one. Its callback subscribes to the user's topic after every connect and
 * forwards each payload to the listener as UTF-8 text. A failed connect is retried every five
 * seconds while that client is still current. publish sends device info through the current client
 * from whichever thread calls it.
 */
package com.dramelia.emqtt;

import android.content.Context;
import android.util.Log;

import com.dramelia.emqtt.entity.DeviceInfo;
import com.dramelia.emqtt.interfaces.OnRecvMqttMessageListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * MQTT connection of the logged-in user (Paho client). The broker comes from the system property
 * "mqtt.server", else DEFAULT_SERVER.
 */
public class MqttManager {
    private static final String TAG = "MqttManager";
    private static final String DEFAULT_SERVER = "tcp://push.community.example:1883";
    private static final String TOPIC_DEVICE_INFO = "device/info";
    private static final String TOPIC_USER = "user/";
    /**
     * Delay before retrying a failed connect.
     */
    private static final int RETRY_SECONDS = 5;

    /**
     * Created eagerly; getInstance always returns this one object.
     */
    private static final MqttManager instance = new MqttManager();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "mqtt-init");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Volatile because the executor thread writes it while publish reads it from callers' threads.
     * It is null while no client exists.
     */
    private volatile MqttAsyncClient client;
    /**
     * Added to every published message; null until setOperateId is called.
     */
    private String operateId;

    public static MqttManager getInstance() {
        return instance;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }

    /**
     * Replaces any earlier connection by one with client id = phone, subscribed to user/phone.
     */
    public void init(Context context, String phone, OnRecvMqttMessageListener listener) {
        // Queued on the executor, so init returns at once and successive calls take effect in the
        // order they were made.
        executor.execute(() -> {
            // Closes the previous client first, so at most one client is current.
            release();
            try {
                MqttAsyncClient c = new MqttAsyncClient(System.getProperty("mqtt.server", DEFAULT_SERVER), phone,
                        new MemoryPersistence());
                c.setCallback(new MqttCallbackExtended() {
                    @Override
                    public void connectComplete(boolean reconnect, String serverURI) {
                        // connectComplete runs after the first connect and after every automatic
                        // reconnect, so subscribing here restores the subscription that a clean
                        // session drops.
                        try {
                            c.subscribe(TOPIC_USER + phone, 1);
                        } catch (MqttException e) {
                            Log.w(TAG, "subscribe failed", e);
                        }
                        // The listener is told of the connection even when the subscribe call
                        // threw.
                        listener.onConnected();
                    }

                    @Override
                    public void connectionLost(Throwable cause) {
                        Log.w(TAG, "connection lost", cause);
                    }

                    @Override
                    public void messageArrived(String topic, MqttMessage message) {
                        listener.onRecvMessage(new String(message.getPayload(), StandardCharsets.UTF_8));
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {
                    }
                });
                // Stored before connecting, so the retry check in connect treats this client as
                // current.
                client = c;
                connect(c);
            } catch (MqttException e) {
                Log.w(TAG, "init failed", e);
            }
        });
    }

    /**
     * Publishes the device info (plus operateId) as JSON on device/info with the given QoS.
     */
    public void publish(int qos, DeviceInfo info) {
        // Gson serialises the private fields under their names, and operateId is added beside
        // them.
        JsonObject json = new Gson().toJsonTree(info).getAsJsonObject();
        json.addProperty("operateId", operateId);
        try {
            // Sent with the caller's QoS and the retained flag off; failures are logged and not
            // rethrown.
            client.publish(TOPIC_DEVICE_INFO, json.toString().getBytes(StandardCharsets.UTF_8), qos, false);
        } catch (Exception e) {
            Log.w(TAG, "publish failed", e);
        }
    }

    /**
     * Paho reconnects by itself only after a first success, so a failed first connect is retried here.
     */
    private void connect(MqttAsyncClient c) {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        // With a clean session the broker keeps no state between connects, which is why
        // connectComplete subscribes again each time.
        options.setCleanSession(true);
        try {
            c.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    Log.w(TAG, "connect failed", e);
                    // Retries on the executor after RETRY_SECONDS. If init has since replaced or
                    // released this client, the check c == client ends the loop.
                    executor.schedule(() -> {
                        if (c == client) {
                            connect(c);
                        }
                    }, RETRY_SECONDS, TimeUnit.SECONDS);
                }
            });
        } catch (MqttException e) {
            Log.w(TAG, "connect failed", e);
        }
    }

    private void release() {
        // The field is cleared before closing, so pending retry tasks see the old client is no
        // longer current.
        MqttAsyncClient old = client;
        client = null;
        if (old != null) {
            close(old);
        }
    }

    private void close(MqttAsyncClient old) {
        // The callback is removed first, so the old client delivers no more messages or connect
        // events to the listener.
        old.setCallback(null);
        try {
            // Waits 0 ms for in-flight work to finish and up to 1000 ms for the disconnect.
            old.disconnectForcibly(0, 1000);
        } catch (MqttException e) {
            Log.w(TAG, "disconnect failed", e);
        }
        try {
            old.close(true);
        } catch (MqttException e) {
            // close fails with this reason while a connect is under way. The scheduled retry
            // repeats the whole close every second until it succeeds or fails for another reason.
            if (e.getReasonCode() == MqttException.REASON_CODE_CONNECT_IN_PROGRESS) {
                // a connect still under way would bring the old session back: close it once that attempt ends
                executor.schedule(() -> close(old), 1, TimeUnit.SECONDS);
            } else {
                Log.w(TAG, "release failed", e);
            }
        }
    }
}
