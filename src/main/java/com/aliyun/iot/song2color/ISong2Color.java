package com.aliyun.iot.song2color;

/**
 * Turns the spectrum of music into colours: spectra go in with feedFft, colours come out through the
 * ColorCallback.
 */
public interface ISong2Color {

    void feedFft(float[] mFfari, int size);

    void setColorCallback(ColorCallback callback);

    void unsetColorCallback(ColorCallback callback);

    /**
     * Receives each colour the music gives, as hue, saturation and value.
     */
    interface ColorCallback {
        void onColor(float[] hsv);
    }
}
