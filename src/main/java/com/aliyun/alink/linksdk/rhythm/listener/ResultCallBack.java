/*
 * Receives a Visualizer.Result; MusicRhythmHandler calls it on the main thread.
 */
package com.aliyun.alink.linksdk.rhythm.listener;

import com.aliyun.iot.visualizer.Visualizer;

/**
 * 音乐频率数据回调
 */
public interface ResultCallBack {
    public void resultCallBack(Visualizer.Result result);
}
