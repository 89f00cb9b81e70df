/*
 * Resets the adapter in two halves: start registers a state-change receiver and arms a main-thread
 * timeout, then disables Bluetooth if it is on, or enables it if it is off. The receiver enables
 * the adapter when it reports STATE_OFF, and STATE_ON or the timeout leads to finish, which cleans
 * up and reports. Because mDone is never cleared, an instance reports at most once.
 */
package com.aliyun.iot.breeze.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.ble.util.Log;

/**
 * Turns the phone's Bluetooth off and on again (a reset after a connection timed out), and tells
 * the listener once the adapter is back on, or fails when that takes longer than the timeout.
 */
public class BluetoothTurnOnAndOff {
    public static final String TAG = "BluetoothTurnOnAndOff";
    public static final int ERROR_NO_ADAPTER = 1;
    public static final int ERROR_TIMEOUT = 2;

    private Context mContext;
    private ICommonActionListener mListener;
    /**
     * Bound to the main looper, so the timeout runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first finish, so a late timeout after STATE_ON, or a second STATE_ON broadcast,
     * returns at once and the listener hears one result.
     */
    private boolean mDone;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields ERROR, which matches neither branch and is
            // ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            Log.d(TAG, "adapter state:" + state);
            BluetoothAdapter adapter = getAdapter();
            // When the adapter has gone off, it is turned back on; if no adapter can be got here,
            // only the timeout can end the reset.
            if (state == BluetoothAdapter.STATE_OFF && adapter != null) {
                adapter.enable();
            } else if (state == BluetoothAdapter.STATE_ON) {
                // When start found Bluetooth already off, this first STATE_ON ends the reset.
                finish(true, 0);
            }
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            finish(false, ERROR_TIMEOUT);
        }
    };

    public void start(Context context, long timeout, ICommonActionListener listener) {
        // The application context is kept so that registering and unregistering the receiver use
        // the same context.
        mContext = context.getApplicationContext();
        mListener = listener;
        BluetoothAdapter adapter = getAdapter();
        // With no adapter this fails before anything is registered; finish then catches the
        // IllegalArgumentException that unregisterReceiver throws for an unregistered receiver.
        if (adapter == null) {
            finish(false, ERROR_NO_ADAPTER);
            return;
        }
        // Registering and arming the timeout before toggling means no state broadcast is missed
        // and the timeout, in milliseconds, counts from here.
        mContext.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        mHandler.postDelayed(mTimeout, timeout);
        // If Bluetooth is already off, only the enable half of the reset runs.
        if (adapter.isEnabled()) {
            adapter.disable();
        } else {
            adapter.enable();
        }
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /**
     * Cancels the timeout, unregisters the receiver, then calls the listener; success passes a
     * null result.
     */
    private void finish(boolean success, int code) {
        if (mDone) {
            return;
        }
        mDone = true;
        mHandler.removeCallbacks(mTimeout);
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "receiver not registered");
        }
        if (mListener != null) {
            if (success) {
                mListener.onSuccess(null);
            } else {
                mListener.onError(code);
            }
        }
    }
}
