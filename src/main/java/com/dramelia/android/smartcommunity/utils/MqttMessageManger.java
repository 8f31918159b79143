package com.dramelia.android.smartcommunity.utils;

/**
 * mqtt 消息 管理
 */
public class MqttMessageManger  {
}
