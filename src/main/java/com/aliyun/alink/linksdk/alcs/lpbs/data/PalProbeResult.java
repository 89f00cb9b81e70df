package com.aliyun.alink.linksdk.alcs.lpbs.data;

/** Whether a probed device can be handled by the bridge: 0 yes, other codes no. */
public class PalProbeResult {
    public int probeResult;

    public PalProbeResult(int probeResult) {
        this.probeResult = probeResult;
    }
}
