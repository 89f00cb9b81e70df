/*
 * Callback interface that receives each RhythmServiceData update through onFrequencyNotify.
 */
package com.aliyun.alink.linksdk.rhythm.listener;

import com.aliyun.alink.linksdk.rhythm.bean.RhythmServiceData;

public interface IFrequencyListener {
    void onFrequencyNotify(RhythmServiceData data);
}
