package com.alibaba.ailabs.iot.mesh.lowenergy;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.ailabs.iot.mesh.TgMeshManager;
import com.alibaba.ailabs.iot.mesh.callback.IActionListener;

/**
 * Low-energy mesh nodes sleep most of the time and are reached only while the phone is in the
 * network: a wake-up waits, up to its timeout, for the phone's link to the network.
 */
public class LowEnergyAssist {
    public static final int ERROR_TIMEOUT = -1;
    private static final long CHECK_INTERVAL_MS = 500;

    public static void wakeupLowEnergyDevice(String deviceName, final String iotId, final long timeoutMillis,
                                             final IActionListener<Boolean> listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final long deadline = System.currentTimeMillis() + timeoutMillis;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TgMeshManager.getInstance().isConnected()) {
                    listener.onSuccess(true);
                } else if (System.currentTimeMillis() >= deadline) {
                    listener.onFailure(ERROR_TIMEOUT, "mesh network not reached for " + iotId);
                } else {
                    handler.postDelayed(this, CHECK_INTERVAL_MS);
                }
            }
        });
    }
}
