/*
 * Passes FFT frames and color-callback registration straight through to one static native bridge.
 * getInstance keeps the first instance it builds and ignores the application argument on later
 * calls.
 */
package com.aliyun.iot.song2color;

import android.app.Application;

import com.aliyun.iot.visualizer.Version;

public class Song2Color implements ISong2Color {
    public static final String TAG = "Song2Color";
    public static Song2Color sInstance = null;
    /**
     * Created during class initialization, so the native library is loaded as soon as this class
     * is first used.
     */
    public static Song2ColorJNI JNI = new Song2ColorJNI();

    public Song2Color (Application application) {
        Version version = new Version();
        version.logcat();
    }

    public static Song2Color getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new Song2Color(application);
        }
        return sInstance;
    }

    @Override
    public void feedFft(float[] mFfari, int size) {
        JNI.feedFftNative(mFfari, size);
    }

    @Override
    public void setColorCallback(ColorCallback callback) {
        JNI.setColorCallbackNative(callback);
    }

    @Override
    public void unsetColorCallback(ColorCallback callback) {
        JNI.unsetColorCallbackNative(callback);
    }
}
