package com.aliyun.alink.linksdk.lpbs.lpbsble;

import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalProbe;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalProbeResult;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalProbeListener;
import com.aliyun.alink.linksdk.tools.ALog;

/**
 * This bridge handles a device whose name is its Bluetooth address (12 hex digits): result 0;
 * any other device: result 1.
 */
public class Probe implements IPalProbe {
    public static final String TAG = "LE-Probe";

    @Override
    public void probeDevice(PalDeviceInfo deviceInfo, PalProbeListener listener) {
        String mac = deviceInfo == null ? null : Utils.getMacFromDeviceNameForBleDevice(deviceInfo.deviceId);
        ALog.d(TAG, "probeDevice " + deviceInfo + " mac:" + mac);
        if (listener != null) {
            listener.onComplete(deviceInfo, new PalProbeResult(mac == null ? 1 : 0));
        }
    }
}
