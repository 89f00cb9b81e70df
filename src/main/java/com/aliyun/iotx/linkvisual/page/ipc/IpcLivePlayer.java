/*
 * Wraps a LivePlayer so that the live page can drive playback and AsyncMediaHandler can use it as
 * a PicCapturable. Most methods pass straight through to the LivePlayer. The PicCapturable methods
 * map capture and recording onto it: getSnapshot calls snapShot, saveTo starts a recording into
 * the file, and isReady stops that recording.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.graphics.Bitmap;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.video.beans.PlayInfo;
import com.aliyun.iotx.linkvisual.media.video.beans.StreamConnectType;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.player.LivePlayer;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class IpcLivePlayer implements PicCapturable {

    /**
     * Created together with the wrapper, so each instance owns one LivePlayer; release() passes
     * through to it.
     */
    public LivePlayer livePlayer = new LivePlayer();

    public void setVolume(float v){
        livePlayer.setVolume(v);
    }
    public void clearSurfaceView(){
        livePlayer.clearSurfaceView();
    }
    public int getPlayState(){
        return livePlayer.getPlayState();
    }
    public StreamConnectType getStreamConnectType(){
        return livePlayer.getStreamConnectType();
    }
    public PlayInfo getCurrentPlayInfo(){
        return livePlayer.getCurrentPlayInfo();
    }
    public JSONObject getStatisticsInfo(){
        return livePlayer.getStatisticsInfo();
    }

    /**
     * Calling this stops the current recording and returns the player's result; AsyncMediaHandler
     * reads it during a record stop to decide whether the recording succeeded.
     */
    @Override
    public boolean isReady() {
        return livePlayer.stopRecordingContent();
    }

    public void prepare(){
        livePlayer.prepare();
    }

    public void start() {
        livePlayer.start();
    }

    public void stop() {
        livePlayer.stop();
    }

    @Override
    public Bitmap getSnapshot() {
        return livePlayer.snapShot();
    }

    public void release() {
        livePlayer.release();
    }

    public void setTextureView(TextureView textureView){
        livePlayer.setTextureView(textureView);
    }

    public void setOnErrorListener(OnErrorListener listener){
        livePlayer.setOnErrorListener(listener);
    }

    public void setOnPreparedListener(OnPreparedListener listener){
        livePlayer.setOnPreparedListener(listener);
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener){
        livePlayer.setOnPlayerStateChangedListener(listener);
    }

    /**
     * Starts recording the live stream into file; AsyncMediaHandler reports a false result as code
     * 5 and an IOException as code 8.
     */
    @Override
    public boolean saveTo(File file) throws IOException {
        return livePlayer.startRecordingContent(file);
    }

    /**
     * All arguments are passed unchanged to LivePlayer.setIPCLiveDataSource.
     */
    public void setIpcLiveDataSource(String deviceName, int streamType, boolean erp, int iotServerType, boolean bLLiveWay){
        livePlayer.setIPCLiveDataSource(deviceName, streamType, erp, iotServerType, bLLiveWay);
    }

    public void setStreamType(int streamType) {
        livePlayer.setStreamType(streamType);
    }
}
