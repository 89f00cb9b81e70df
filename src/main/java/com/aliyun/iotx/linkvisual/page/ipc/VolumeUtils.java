package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.media.AudioManager;

public class VolumeUtils {

    /**
     * The media (music) stream's volume now, 0 when muted or unknown.
     */
    public static int getMusicVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager == null ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
}
