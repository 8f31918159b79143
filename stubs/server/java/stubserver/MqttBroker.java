package stubserver;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import static stubserver.BackendStub.o;

/**
 * Stands in for the app's MQTT broker (Moquette on loopback). The app subscribes to user/&lt;phone&gt; and
 * publishes its device info to device/info; subscriptions and messages from clients are kept in the state
 * lists "mqttSubscriptions" and "mqttMessages".
 */
final class MqttBroker {
    private final Server server = new Server();
    private final int port;

    MqttBroker(BackendStub b, int port) throws Exception {
        if (port == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        this.port = port;
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        p.setProperty("netty.epoll", "false");
        java.io.File data = Files.createTempDirectory("stub-mqtt").toFile();
        data.deleteOnExit();
        p.setProperty("data_path", data.getPath());
        server.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "backend-stub";
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                error.printStackTrace();
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage msg) {
                synchronized (b.st) {
                    b.arr("mqttSubscriptions").add(o("clientId", msg.getClientID(), "topic", msg.getTopicFilter()));
                }
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                String payload = msg.getPayload().toString(StandardCharsets.UTF_8);
                synchronized (b.st) {
                    b.arr("mqttMessages").add(o("clientId", msg.getClientID(), "topic", msg.getTopicName(), "payload", payload));
                }
            }
        }));
    }

    String server() {
        return "tcp://127.0.0.1:" + port;
    }

    void publish(String topic, String payload) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "backend-stub");
    }

    void stop() {
        server.stopServer();
    }
}
