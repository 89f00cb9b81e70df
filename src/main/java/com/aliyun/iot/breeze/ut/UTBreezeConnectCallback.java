/*
 * Wraps a connection callback, forwarding every state change and recording one breezeConnect event
 * timed from construction to the first connected or disconnected state.
 */
package com.aliyun.iot.breeze.ut;

import android.bluetooth.BluetoothProfile;

import com.aliyun.iot.breeze.api.IBreeze;
import com.aliyun.iot.breeze.api.IBreezeDevice;

public class UTBreezeConnectCallback implements IBreeze.ConnectionCallback {
    public IBreeze.ConnectionCallback mConnectCallback;
    public BreezeBizUtPoint mBreezeBizUtPoint;
    private boolean mTrackEnded;

    public UTBreezeConnectCallback(IBreeze.ConnectionCallback btConnectCallback) {
        mConnectCallback = btConnectCallback;

        mBreezeBizUtPoint = new BreezeBizUtPoint(BreezeBizUtPoint.EVENTNAME_BREEZE_CONNECT);
        mBreezeBizUtPoint.trackStart();
    }

    @Override
    public void onConnectionStateChange(IBreezeDevice device, int state, int status) {
        if (mConnectCallback != null) {
            mConnectCallback.onConnectionStateChange(device, state, status);
        }

        // Only the first CONNECTED or DISCONNECTED state is recorded. Later changes, such as a
        // disconnect after connecting, are only forwarded.
        if (mTrackEnded) {
            return;
        }
        if (state == BluetoothProfile.STATE_CONNECTED) {
            mTrackEnded = true;
            mBreezeBizUtPoint.trackEnd(0);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            mTrackEnded = true;
            mBreezeBizUtPoint.trackEnd(BreezeBizUtPoint.UNKNOWN_ERRORCODE);
        }
    }
}
