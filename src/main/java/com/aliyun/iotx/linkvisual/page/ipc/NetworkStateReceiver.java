/*
 * Computes the current network type on every broadcast it receives and passes it to the listener
 * only when it differs from the last type reported.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Starts null, so the first broadcast is always reported.
     */
    public NetworkType networkType;

    public NetworkListener listener;

    public NetworkStateReceiver(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkType type = NetworkUtils2.getNetworkType(context);
        // With no listener the last reported type is not updated either.
        if (listener == null) return;
        if (networkType != type) {
            listener.onNetworkChanged(type);
            networkType = type;
        }
    }
}
