package com.aliyun.alink.linksdk.rhythm.bean;

/**
 * How the rhythm is computed: "deviceEffect" (data.deviceEffectValue, the lights' effect) or the silence
 * threshold (data.silenceThresholdValue).
 */
public class AlgorithmStrategyData {
    public String algorithmStrategyType;
    public Data data;

    public static class Data {
        public int deviceEffectValue;
        public float silenceThresholdValue;
    }
}
