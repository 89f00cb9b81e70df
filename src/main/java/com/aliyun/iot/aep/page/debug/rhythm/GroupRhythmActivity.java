/*
 * Runs a color-cycling load test on a device group from a background thread. The start button
 * reads a group id from the layout, then a worker thread sends up to 300 "Rhythm" service calls
 * through a PanelGroup, one every 200 ms, moving the hue 120 degrees each time. The volatile
 * mIsStart flag is shared between the UI thread and the worker. The stop button and onDestroy
 * clear it, the worker checks it before each call, and at the end the worker clears it itself and
 * posts a toast to the UI thread.
 */
package com.aliyun.iot.aep.page.debug.rhythm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.aliyun.alink.linksdk.rhythm.bean.InvokeServiceData;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelGroup;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.payload.ValueWrapper;
import com.aliyun.alink.linksdk.tmp.utils.GsonUtils;
import com.aliyun.iot.aep.page.debug.R;
import com.aliyun.iot.ilop.BaseActivity;

import java.util.HashMap;

public class GroupRhythmActivity extends BaseActivity {
    public final static String TAG = "GroupRhythmActivity";

    /**
     * Written on the UI thread and read by the worker's loop conditions; volatile so the worker
     * sees a cleared flag at its next check.
     */
    public volatile boolean mIsStart = false;
    /**
     * Each start click replaces this with a new worker.
     */
    public Thread mRhythmThread;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouprhythm);
    }

    public void onStartClick(View v) {
        // Set before the worker starts so both loop conditions pass on their first check.
        mIsStart = true;
        TextView textView = findViewById(R.id.grouprhythm_groupid);
        String groupId = textView.getText().toString();
        // With an empty field a toast is shown and a fixed group id is used, so the run still goes
        // ahead.
        if (TextUtils.isEmpty(groupId)) {
            Toast.makeText(this, "groupid empty", Toast.LENGTH_LONG).show();
            groupId = "c5f1f785abc14ab6833303cf91359b67";
        }
        // groupId may be reassigned above, so it is not effectively final; the anonymous Runnable
        // can only capture it through this final copy.
        final String fGroupId = groupId;

        mRhythmThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PanelGroup panelGroup = new PanelGroup(fGroupId);
                // Each call adds 120 and takes the result mod 360, so the hues run 120, 240, 0,
                // 120 and so on. Each inner group of three calls covers three hues 120 degrees
                // apart.
                int hue = 0;
                // 循环发送
                for (int i = 0; i < (100) && mIsStart; i++) {
                    // Both loops test mIsStart, so a stop takes effect before the next call, not
                    // after a full group of three; a run is capped at 100 × 3 = 300 calls.
                    for (int j = 0; j < 3 && mIsStart; j++) {
                        hue = hue + 120;
                        hue = hue % 360;
                        InvokeServiceData invokeServiceData = new InvokeServiceData();
                        invokeServiceData.identifier = "Rhythm";
                        // No device id is set; the target comes from the PanelGroup built with the
                        // group id.
                        invokeServiceData.iotId = null;
                        invokeServiceData.args = new HashMap<String, ValueWrapper>();

                        // 色调 0-360
                        ValueWrapper.IntValueWrapper intValueWrapper = new ValueWrapper.IntValueWrapper(hue);
                        invokeServiceData.args.put("Hue", intValueWrapper);

                        // 饱和度
                        intValueWrapper = new ValueWrapper.IntValueWrapper(100);
                        invokeServiceData.args.put("Saturation", intValueWrapper);

                        // 亮度
                        intValueWrapper = new ValueWrapper.IntValueWrapper(100);
                        invokeServiceData.args.put("Value", intValueWrapper);

                        // 灯光持续时间
                        intValueWrapper = new ValueWrapper.IntValueWrapper(0);
                        invokeServiceData.args.put("LightDuration", intValueWrapper);

                        String invokeServiceDataStr = GsonUtils.toJson(invokeServiceData);
                        // The callback body is empty, so the outcome of each call is neither
                        // counted nor shown.
                        panelGroup.invokeGroupService(invokeServiceDataStr, new IPanelCallback() {
                            @Override
                            public void onComplete(boolean isSuccess, Object data) {
                            }
                        }, null);

                        try {
                            // A 1000 / 5 = 200 ms pause gives about five calls a second. Any
                            // exception here, interruption included, is printed and the loop
                            // carries on.
                            Thread.sleep(1000 / 5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Also cleared after a full 300-call run, so the flag reads as stopped once the
                // worker ends.
                mIsStart = false;
                // Toasts must be shown from the UI thread, so the worker posts this one.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GroupRhythmActivity.this, "run loop end", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        mRhythmThread.start();
    }

    public void onStopClick(View v) {
        mIsStart = false;
    }

    @Override
    public void onDestroy() {
        // The worker sees this at its next check and sends nothing more once the screen is gone.
        mIsStart = false;
        super.onDestroy();
    }

}
