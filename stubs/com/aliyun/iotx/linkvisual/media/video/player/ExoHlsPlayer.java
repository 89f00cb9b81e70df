/* Stands in for the camera media SDK (the camera and its video stream are a device): no video or audio is decoded. */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;

import com.google.android.exoplayer2.Player;

/** Plays a cloud recording by its file name; a recording here lasts one minute. */
public class ExoHlsPlayer extends BaseStandInPlayer {

    public final Context context;
    public final Player exoPlayer = new Player() {
    };

    public ExoHlsPlayer(Context context) {
        this.context = context;
    }

    public Player getExoPlayer() {
        return exoPlayer;
    }

    public void setDataSourceByIPCRecordFileName(String iotId, String fileName) {
        this.source = iotId + "/" + fileName;
        this.positionMs = 0;
        this.durationMs = 60_000L;
    }
}
