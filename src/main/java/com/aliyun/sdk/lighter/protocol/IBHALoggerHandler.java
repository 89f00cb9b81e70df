/*
 * Takes the runtime's reports: alarms with a level and tag, success and failure alarms by module
 * and point, stages with parameters and a time, and measures with dimension and number maps.
 */
package com.aliyun.sdk.lighter.protocol;

import java.util.Map;

/**
 * Where the runtime reports its alarms, stages and measures.
 */
public interface IBHALoggerHandler {
    void reportAlarm(int level, String tag, String message);

    void reportAlarmSuccess(String module, String point, String extra);

    void reportAlarmFail(String module, String point, String extra, String errorCode, String errorDesc);

    void reportStage(String stage, Map<String, Object> params, long time);

    void reportMeasure(int level, String point, Map<String, String> dimensions, Map<String, Double> measures);
}
