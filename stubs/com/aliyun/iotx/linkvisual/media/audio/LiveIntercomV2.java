/* Stands in for the camera media SDK (the camera and its video stream are a device): no video or audio is decoded. */
package com.aliyun.iotx.linkvisual.media.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;

/**
 * A talk with a camera: start() opens it (the listener hears it start and be ready, on the main thread), stop()
 * ends it. No microphone is recorded on this host.
 */
public class LiveIntercomV2 {

    public enum LiveIntercomMode {
        SingleTalk, DoubleTalk
    }

    public final Context context;
    public final String iotId;
    public final LiveIntercomMode mode;
    public final AudioParams audioParams;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LiveIntercomV2Listener listener;
    private boolean mute;
    private boolean talking;
    private boolean released;

    public LiveIntercomV2(Context context, String iotId, LiveIntercomMode mode, AudioParams audioParams) {
        this.context = context;
        this.iotId = iotId;
        this.mode = mode;
        this.audioParams = audioParams;
    }

    public void setLiveIntercomV2Listener(LiveIntercomV2Listener listener) {
        this.listener = listener;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isTalking() {
        return talking;
    }

    public void start() {
        if (released || talking) {
            return;
        }
        talking = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && talking) {
                    listener.onRecordStart();
                    listener.onTalkReady();
                }
            }
        });
    }

    public void stop() {
        if (!talking) {
            return;
        }
        talking = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordEnd();
                }
            }
        });
    }

    public void release() {
        stop();
        released = true;
    }
}
