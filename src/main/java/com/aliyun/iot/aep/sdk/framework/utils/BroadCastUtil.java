/*
 * Wraps LocalBroadcastManager, so receivers hear only intents sent within this process. A null
 * argument makes either call do nothing.
 */
package com.aliyun.iot.aep.sdk.framework.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Receivers of the app's own broadcasts (sent within the app, e.g. "ACTION_OA_INIT_DONE").
 */
public class BroadCastUtil {

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context == null || receiver == null || filter == null) {
            return;
        }
        // Unregistering must pass the same receiver object to unRegister.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unRegister(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }
}
