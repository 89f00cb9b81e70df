/*
 * Starts a BluetoothTurnOnAndOff run each time the activity resumes and only logs the outcome; no
 * layout is set.
 */
package com.aliyun.iot.aep.page.debug.sdk;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.breeze.impl.BluetoothTurnOnAndOff;
import com.aliyun.iot.breeze.impl.ICommonActionListener;

public class BluetoothAutoTurnOnAndOffActivity extends AppCompatActivity {

    public static final String TAG = "BluetoothAutoTurnOnAndOffActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ALog.d(TAG, "BluetoothAutoTurnOnAndOffActivity onResume");

        // A new instance is created on every resume, so returning to the activity starts another
        // run; the application context is passed rather than the activity.
        BluetoothTurnOnAndOff bluetoothTurnOnAndOff = new BluetoothTurnOnAndOff();
        bluetoothTurnOnAndOff.start(getApplicationContext(), 10000L, new ICommonActionListener() {
            @Override
            public void onSuccess(Object o) {
                ALog.d(TAG, "start onSuccess o:" + o);
            }

            @Override
            public void onError(int i) {
                ALog.d(TAG, "start onError i:" + i);
            }
        });
    }
}
