/*
 * Forwards BHA log calls to ALog at the matching level. The untagged variants pass an empty tag,
 * and loggable always returns true, so this handler never suppresses a message.
 */
package com.aliyun.iot.aep.sdk.lighter4ilop.handler;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.sdk.lighter.protocol.IBHALogHandler;

public class BHALogHandler implements IBHALogHandler {
    @Override
    public void logd(String msg) {
        ALog.d("", msg);
    }

    @Override
    public void loge(String msg) {
        ALog.e("", msg);
    }

    @Override
    public void logi(String msg) {
        ALog.i("", msg);
    }

    @Override
    public void logw(String msg) {
        ALog.w("", msg);
    }

    @Override
    public void logd(String tag, String msg) {
        ALog.d(tag, msg);
    }

    @Override
    public void loge(String tag, String msg) {
        ALog.e(tag, msg);
    }

    @Override
    public void logi(String tag, String msg) {
        ALog.i(tag, msg);
    }

    @Override
    public void logw(String tag, String msg) {
        ALog.w(tag, msg);
    }

    @Override
    public boolean loggable() {
        // Returns true unconditionally, so callers that check loggable never skip a message.
        return true;
    }
}
