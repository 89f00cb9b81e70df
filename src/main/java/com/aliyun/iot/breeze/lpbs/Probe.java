/*
 * Answers a probe at once: it stores the listener, builds a PalProbeResult with 0 and reports it
 * synchronously through onComplete, without contacting the device.
 */
package com.aliyun.iot.breeze.lpbs;

import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalProbe;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalProbeResult;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalProbeListener;

public class Probe implements IPalProbe {
    public static final String TAG = Probe.class.getSimpleName();
    public PalProbeListener mListener;

    @Override
    public void probeDevice(PalDeviceInfo info, PalProbeListener listener) {
        String pid = info.productModel;
        String mac = info.deviceId;
        mListener = listener;
        Plugin.logd(TAG, "pid:" + pid + " mac:" + mac + " info:" + info);
        PalProbeResult result = new PalProbeResult(0);
        Plugin.loge(TAG, "force to true");
        onComplete(info, result);
    }

    /**
     * Uses the listener saved by the most recent probeDevice call.
     */
    public void onComplete(PalDeviceInfo info, PalProbeResult result) {
        mListener.onComplete(info, result);
    }
}
