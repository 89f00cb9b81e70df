/*
 * Turns each BHA report into one line in the program's log under the tag "BHA". Alarms go at
 * warning level, failures at error level, and successes, stages and measures at info level. Each
 * line joins the report's fields into readable text.
 */
package com.aliyun.iot.aep.sdk.lighter4ilop.handler;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.sdk.lighter.protocol.IBHALoggerHandler;

import java.util.Map;

/**
 * BHA's alarms, stages and measures into the program's log (ALog, tag "BHA").
 */
public class BHALoggerHandler implements IBHALoggerHandler {
    /**
     * Every line from this handler is logged under this tag, whatever module or point the report
     * names.
     */
    public static final String TAG = "BHA";

    @Override
    public void reportAlarm(int level, String tag, String message) {
        // Level and tag become part of the text, for example "alarm[2] net: timeout" at warning
        // level.
        ALog.w(TAG, "alarm[" + level + "] " + tag + ": " + message);
    }

    @Override
    public void reportAlarmSuccess(String module, String point, String extra) {
        ALog.i(TAG, module + "." + point + " success " + extra);
    }

    @Override
    public void reportAlarmFail(String module, String point, String extra, String errorCode, String errorDesc) {
        // The error code and description come before the extra text, so "m.p failed 404 not found
        // x" reads the cause first.
        ALog.e(TAG, module + "." + point + " failed " + errorCode + " " + errorDesc + " " + extra);
    }

    @Override
    public void reportStage(String stage, Map<String, Object> params, long time) {
        // The params map prints through its toString, for example "stage load at 1200 {url=a}".
        ALog.i(TAG, "stage " + stage + " at " + time + " " + params);
    }

    @Override
    public void reportMeasure(int level, String point, Map<String, String> dimensions, Map<String, Double> measures) {
        // Both maps print through their toString, so a measure reads like "measure[1] open
        // {page=home} {cost=12.0}".
        ALog.i(TAG, "measure[" + level + "] " + point + " " + dimensions + " " + measures);
    }
}
