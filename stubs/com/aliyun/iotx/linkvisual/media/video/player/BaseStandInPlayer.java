/* Stands in for the camera media SDK (the camera and its video stream are a device): no video or audio is decoded. */
package com.aliyun.iotx.linkvisual.media.video.player;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The players' shared state: a source set, prepare() buffers and reports prepared on the main thread, start()
 * makes it ready (3), pause and stop, the position of a clip of known length. States: 1 idle, 2 buffering,
 * 3 ready, 4 ended.
 */
public abstract class BaseStandInPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_READY = 3;
    public static final int STATE_ENDED = 4;

    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected OnErrorListener onErrorListener;
    protected OnPreparedListener onPreparedListener;
    protected OnCompletionListener onCompletionListener;
    protected OnPlayerStateChangedListener onPlayerStateChangedListener;
    protected String source;
    protected int playState = STATE_IDLE;
    protected boolean playing;
    protected float volume = 1f;
    protected long durationMs;
    protected long positionMs;
    protected long startedAt;
    protected boolean released;

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        onPlayerStateChangedListener = listener;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public int getPlayState() {
        return playState;
    }

    public void prepare() {
        if (source == null) {
            final PlayerException error = new PlayerException(PlayerException.CODE_SOURCE, PlayerException.SUB_CODE_NO_SOURCE, "no data source");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) {
                        onErrorListener.onError(error);
                    }
                }
            });
            return;
        }
        released = false;
        changeState(STATE_BUFFERING);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
            }
        });
    }

    public void start() {
        if (source == null || released) {
            return;
        }
        playing = true;
        startedAt = System.currentTimeMillis();
        changeState(STATE_READY);
    }

    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
    }

    public void stop() {
        playing = false;
        positionMs = 0;
        changeState(STATE_IDLE);
    }

    public void release() {
        stop();
        released = true;
    }

    /** In milliseconds; a clip that reached its end completes. */
    public void seekTo(long positionMs) {
        this.positionMs = durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs;
        startedAt = System.currentTimeMillis();
        if (durationMs > 0 && this.positionMs >= durationMs) {
            playing = false;
            changeState(STATE_ENDED);
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }
    }

    public long getCurrentPosition() {
        long position = positionMs + (playing ? System.currentTimeMillis() - startedAt : 0);
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public long getDuration() {
        return durationMs;
    }

    public JSONObject getStatisticsInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("state", playState);
            info.put("position", getCurrentPosition());
        } catch (JSONException ignored) {
        }
        return info;
    }

    protected void changeState(int state) {
        if (playState == state) {
            return;
        }
        playState = state;
        if (onPlayerStateChangedListener != null) {
            onPlayerStateChangedListener.onPlayerStateChange(state);
        }
    }
}
