/*
 * Plain data holder for one rhythm update: a tap flag, frequency values, Hue/Saturation/Value,
 * light duration and iotId.
 */
package com.aliyun.alink.linksdk.rhythm.bean;

public class RhythmServiceData {
    public boolean isRhythmicTap;
    public int[] frequencyData;

    public int Hue;
    public int Saturation;
    public int Value;
    public int LightDuration;

    public String iotId;
}
