package com.aliyun.iot.sdk.tools;

import java.util.Map;

/**
 * Takes the monitor's events that it supports (by level and event name).
 */
public interface MonitorHandler {
    void handle(byte level, String event, Map<String, String> args);

    boolean support(byte level, String event);
}
