/*
 * Common playback interface for the player classes. It covers start, pause, stop, seeking,
 * position and duration queries, listener registration, release, play state and statistics.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;

import org.json.JSONObject;

public interface PlayerControl {
	void start();

	void stop();

	void pause();

	void seekTo(long progress);

	/**
	 * 获取播放器当前播放的位置
	 */
	long getCurrentPosition();

	/**
	 * 获取媒体文件总时长
	 */
	long getDuration();

    void release();

	void setOnPreparedListener(OnPreparedListener listener);

    void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener);

    int getPlayState();

	JSONObject getStatisticsInfo();
}
