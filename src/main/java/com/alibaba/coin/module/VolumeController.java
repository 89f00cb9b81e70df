/*
 * Lazily created singleton wrapping the application's AudioManager; each call catches any
 * exception and falls back to a default so callers never see a failure.
 */
package com.alibaba.coin.module;

import android.content.Context;
import android.media.AudioManager;

import com.alibaba.ailabs.tg.app.AbsApplication;

public class VolumeController {

    public volatile static VolumeController sInstance;
    public AudioManager audioManager;

    public VolumeController() {
        audioManager = (AudioManager) AbsApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }


    public static VolumeController getInstance() {
        if (sInstance == null) {
            synchronized (VolumeController.class) {
                if (sInstance == null) {
                    sInstance = new VolumeController();
                }
            }
        }
        return sInstance;
    }

    /**
     * Falls back to 1 when the maximum cannot be read.
     */
    public int getStreamMaxVolume(int type) {
        int max = 1;
        try {
            max = audioManager.getStreamMaxVolume(type);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return max;
    }

    /**
     * Returns -1 on failure, the same value AINetSoundConfig treats as no saved level.
     */
    public int getStreamVolume(int type) {
        int cur = -1;
        try {
            cur = audioManager.getStreamVolume(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cur;
    }

    public void setStreamVolumeInt(int type, int index) {
        try {
            audioManager.setStreamVolume(type, index, 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Sets a truncated fraction of the stream's maximum with no flags: with a maximum of 15, 0.3
     * gives 4.
     */
    public void setStreamVolumeFloat(int type, float per) {
        try {
            audioManager.setStreamVolume(type, (int) (per * getStreamMaxVolume(type)), 0);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
