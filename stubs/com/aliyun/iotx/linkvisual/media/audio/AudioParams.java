/* Stands in for the camera media SDK (the camera and its video stream are a device): no video or audio is decoded. */
package com.aliyun.iotx.linkvisual.media.audio;

/** The talk's audio format. */
public class AudioParams {
    public static final AudioParams AUDIOPARAM_MONO_8K_G711A = new AudioParams(8000, 1, "G711A");

    public final int sampleRate;
    public final int channels;
    public final String encoding;

    public AudioParams(int sampleRate, int channels, String encoding) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.encoding = encoding;
    }
}
