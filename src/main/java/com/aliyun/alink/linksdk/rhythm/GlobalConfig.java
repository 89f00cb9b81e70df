package com.aliyun.alink.linksdk.rhythm;

/**
 * Settings of the rhythm feature.
 */
public class GlobalConfig {
    /**
     * The sample rate sound is recorded at (Hz), one every device supports.
     */
    public static final int SAMPLE_RATE_INHZ = 44100;
}
