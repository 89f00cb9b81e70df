/*
 * HLS player built on ExoHlsPlayer and exposed as PlayerControl; it reports no statistics.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iotx.linkvisual.media.video.player.ExoHlsPlayer;

import org.json.JSONObject;

public class IpcHlsPlayer extends ExoHlsPlayer implements PlayerControl {
	public IpcHlsPlayer(Context context) {
		super(context);
	}

	@Override
	public void seekTo(long progress) {
		ALog.w("player", "seekTo:" + progress);
		// Negative positions are clamped, so seekTo(-300) seeks to 0.
		super.seekTo(progress < 0 ? 0 : progress);
	}

	@Override
	public JSONObject getStatisticsInfo() {
		return null;
	}
}
