/*
 * Serves as the callback of one reminding query. A failed request, or an answer without code 200
 * and a JSON object, is only logged, so the badge keeps its last number. Otherwise the sum goes to
 * the handler's thread as the message's arg1.
 */
package com.aliyun.iot.utils.badge;

import android.os.Handler;
import android.util.Log;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import org.json.JSONObject;

/**
 * Reads the answer of the reminding query (unhandled share notices and unread messages) and hands
 * their sum to the handler as a ShowBadgeHanlder.MSG_SHOW_BADGE message.
 */
public class ObtainUnreadMessageBusinessListener implements IoTCallback {
    public static final String TAG = "ObtainUnreadMessage";

    private final Handler handler;

    public ObtainUnreadMessageBusinessListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(IoTRequest request, Exception e) {
        Log.w(TAG, "reminding query failed", e);
    }

    @Override
    public void onResponse(IoTRequest request, IoTResponse response) {
        if (response.getCode() != 200 || !(response.getData() instanceof JSONObject)) {
            Log.w(TAG, "reminding query answered " + response.getCode() + " " + response.getMessage());
            return;
        }
        JSONObject data = (JSONObject) response.getData();
        // optInt gives 0 for a missing field, so 2 unhandled notices and no messageUnread field
        // make 2.
        int unread = data.optInt("shareNoticeUnhandled") + data.optInt("messageUnread");
        handler.obtainMessage(ShowBadgeHanlder.MSG_SHOW_BADGE, unread, 0).sendToTarget();
    }
}
