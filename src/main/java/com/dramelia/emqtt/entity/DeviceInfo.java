/*
 * Holds device and app details that MqttManager.publish turns into JSON. The fields have no
 * getters; Gson reads them, and their names become the JSON keys.
 */
package com.dramelia.emqtt.entity;

/**
 * Device info published as JSON after each MQTT connect.
 */
public class DeviceInfo {
    private String phone;
    private String versionName;
    private String serialNumber;
    private String model;
    private String osVersion;
    private String networkState;
    private String uid;

    public DeviceInfo(String phone, String versionName, String serialNumber, String model, String osVersion,
                      String networkState, String uid) {
        this.phone = phone;
        this.versionName = versionName;
        this.serialNumber = serialNumber;
        this.model = model;
        this.osVersion = osVersion;
        this.networkState = networkState;
        this.uid = uid;
    }
}
