/* Stands in for the camera media SDK (the camera and its video stream are a device): no video or audio is decoded. */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.opengl.GLSurfaceView;

/** Plays the recordings on the camera's storage card from a start time; the clip lasts to the end of the hour. */
public class VodPlayer extends BaseStandInPlayer {

    public GLSurfaceView surfaceView;
    /** The card time (milliseconds since 1970) it plays from. */
    public long startTimeMs;

    public void setSurfaceView(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setDataSourceByIPCRecordTime(String iotId, int channelNo, int streamType, boolean encrypted, int seekType, long startTimeMs) {
        this.source = iotId + "/" + channelNo + "/" + streamType + "@" + startTimeMs;
        this.startTimeMs = startTimeMs;
        this.positionMs = 0;
        this.durationMs = 3600_000L - startTimeMs % 3600_000L;
    }
}
