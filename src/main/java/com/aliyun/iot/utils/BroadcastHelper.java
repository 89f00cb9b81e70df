/*
 * Wraps LocalBroadcastManager so that code in the app process can register a callback for a set of
 * actions and can send intents carrying zero, one or two extras. registerBroadcastReceiver returns
 * the receiver that must later be passed to unRegisterBroadcastReceiver. Every sendBroadcast
 * overload builds a fresh Intent with the action and hands it to the same manager.
 */
package com.aliyun.iot.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

public class BroadcastHelper {

    public interface OnReceiveBroadcast {
        void onReceive(Context context, Intent data);
    }

    /**
     * Adapts an OnReceiveBroadcast callback to a BroadcastReceiver; with a null callback,
     * deliveries do nothing.
     */
    public static class CustomBroadcastReceiver extends BroadcastReceiver {

        public OnReceiveBroadcast onReceiveBroadcast;

        public CustomBroadcastReceiver(OnReceiveBroadcast on) {
            this.onReceiveBroadcast = on;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (this.onReceiveBroadcast != null) {
                this.onReceiveBroadcast.onReceive(context, intent);
            }
        }
    }

    /**
     * @return BroadcastReceiver Object for unRegisterBroadcastReceiver
     */
    public static BroadcastReceiver registerBroadcastReceiver(Context context, String[] actions, OnReceiveBroadcast onReceiveBroadcast) {
        // actions must be non-null because the loop iterates it. The filter matches any one of the
        // given actions.
        BroadcastReceiver broadcastReceiver = null;

        broadcastReceiver = new CustomBroadcastReceiver(onReceiveBroadcast);

        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        // The receiver gets only broadcasts sent through LocalBroadcastManager in this process,
        // such as those from sendBroadcast below.
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);

        return broadcastReceiver;
    }

    public static void sendBroadcast(Context context, String action) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void unRegisterBroadcastReceiver(Context context, BroadcastReceiver broadcastReceiver) {
        // A null context or receiver does nothing, so callers can pass a receiver that was never
        // created.
        if (context == null || broadcastReceiver == null) {
            return;
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    public static void sendBroadcast(Context context, String action, Bundle data) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        // putExtras copies each entry of data to the top level of the intent extras, unlike the
        // next overload.
        intent.putExtras(data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, String action, String keyName, Bundle data) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        // Puts the whole Bundle under one key; receivers read it back with
        // getBundleExtra(keyName).
        intent.putExtra(keyName, data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, String action, String keyName, Serializable data) {
        // Unlike the three overloads above, this one and the rest below have no null-context
        // check, so context must be non-null. Setting the extra before the action makes no
        // difference.
        Intent intent = new Intent();
        intent.putExtra(keyName,data);
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, String action, String keyName, String data) {
        Intent intent = new Intent();
        intent.putExtra(keyName,data);
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, String action, String keyName, boolean data) {
        Intent intent = new Intent();
        intent.putExtra(keyName,data);
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, String action, String keyName, long data) {
        Intent intent = new Intent();
        intent.putExtra(keyName,data);
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, String action, String keyName, int data) {
        Intent intent = new Intent();
        intent.putExtra(keyName,data);
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sends two string extras. If keyName1 equals keyName, the second value replaces the first.
     */
    public static void sendBroadcast(Context context, String action, String keyName, String data, String keyName1, String data1) {
        Intent intent = new Intent();
        intent.putExtra(keyName,data);
        intent.putExtra(keyName1,data1);
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
