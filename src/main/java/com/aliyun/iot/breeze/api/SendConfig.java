package com.aliyun.iot.breeze.api;

/**
 * Options of one message sent to a Breeze device: how long to wait for it (0 or less: the
 * channel's default), and the service and characteristic to write it to, by their short UUIDs
 * ("fed5", ...; empty: the app's service and the characteristic the message's command takes).
 */
public class SendConfig {
    public int timeoutMs;
    public String shortServiceUuid;
    public String shortCharacterUuid;
}
