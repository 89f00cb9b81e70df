/* Stands in for the camera media SDK (the camera and its video stream are a device): no video or audio is decoded. */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.video.beans.PlayInfo;
import com.aliyun.iotx.linkvisual.media.video.beans.StreamConnectType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A camera's live stream: its source is the device, a snapshot is a frame of the view's size (one grey frame, as
 * nothing is decoded), recording writes the clip's file when it stops.
 */
public class LivePlayer extends BaseStandInPlayer {

    public TextureView textureView;
    public int streamType;
    public File recordingFile;

    public void setIPCLiveDataSource(String iotId, int streamType, boolean encrypted, int iotServerType, boolean lowLatency) {
        this.source = iotId;
        this.streamType = streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void clearSurfaceView() {
        textureView = null;
    }

    public StreamConnectType getStreamConnectType() {
        return playState == STATE_READY ? StreamConnectType.Relay : StreamConnectType.Unknown;
    }

    public PlayInfo getCurrentPlayInfo() {
        PlayInfo info = new PlayInfo();
        if (playState == STATE_READY) {
            info.frameRate = 15;
            info.bitRate = 512 * 1024 * 8;
        }
        return info;
    }

    /** The frame on show, or null while nothing plays. */
    public Bitmap snapShot() {
        if (playState != STATE_READY) {
            return null;
        }
        int width = textureView != null && textureView.getWidth() > 0 ? textureView.getWidth() : 640;
        int height = textureView != null && textureView.getHeight() > 0 ? textureView.getHeight() : 360;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        return frame;
    }

    /** Only while the stream plays; the file is written when recording stops. */
    public boolean startRecordingContent(File file) throws IOException {
        if (playState != STATE_READY || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        recordingFile = file;
        return true;
    }

    /** True when a recording was going and its file is written. */
    public boolean stopRecordingContent() {
        File file = recordingFile;
        recordingFile = null;
        if (file == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("live clip of " + source + " stream " + streamType).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
