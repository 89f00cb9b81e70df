/*
 * VodPlayer exposed as PlayerControl. seekTo logs the requested position and clamps negative
 * values to 0.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;

public class VodPlayerImpl extends VodPlayer implements PlayerControl {
    @Override
    public void seekTo(long progress) {
        ALog.w("player", "seekTo:" + progress);
        super.seekTo(progress < 0 ? 0 : progress);
    }
}
