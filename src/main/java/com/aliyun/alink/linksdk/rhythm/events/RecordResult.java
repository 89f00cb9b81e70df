package com.aliyun.alink.linksdk.rhythm.events;

import com.aliyun.iot.visualizer.Visualizer;

/**
 * What the visualizer made of one piece of recorded sound (colour, spectrum, beat).
 */
public class RecordResult {
    public Visualizer.Result result;

    public RecordResult(Visualizer.Result result) {
        this.result = result;
    }
}
