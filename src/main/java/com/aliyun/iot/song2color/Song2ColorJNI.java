/*
 * Declares native methods for FFT input and color callbacks; the static block loads their library
 * before any can run.
 */
package com.aliyun.iot.song2color;

public class Song2ColorJNI {
    public static final String TAG = "Song2ColorJNI";
    public static Song2ColorJNI sInstance = null;
    static {
        System.loadLibrary("musicvisualization");
    }
    public native void feedFftNative(float[] mFfari, int size);
    public native void setColorCallbackNative(ISong2Color.ColorCallback callback);
    public native void unsetColorCallbackNative(ISong2Color.ColorCallback callback);
}
