/*
 * Declares the native entry points that Visualizer forwards to, and loads the musicvisualization
 * library in its static initializer, so the library is loaded when the class is first initialized
 * and before any native method runs.
 */
package com.aliyun.iot.visualizer;

public class VisualizerJNI {
    static {
        new Version().logcat();

        System.loadLibrary("musicvisualization");
    }

    public static VisualizerJNI sInstnce;

    public native void nativeInit(Visualizer.Config config);

    public native void nativeUninit();

    public native void nativeStart(Visualizer.StartParam param);

    public native void nativeVisualize(short[] pcm, Visualizer.Result result);

    public native void nativeStop();

    public native void nativeSetOption(int optionTag, Object param);

    public native void nativeGetOption(int optionTag, Object param);
}
