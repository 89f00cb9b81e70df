/*
 * Carries the drawing settings for the pan and tilt pad. The pad and ball images are fixed when it
 * is built, while the sizes and the arrow image are set afterwards and stay 0 until their setters
 * run.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

/**
 * How PtzControlView draws its pad: the pad, the ball and the arrow images and their sizes in pixels.
 */
public class PtzPadParams {
    public final int padResource;
    public final int ballResource;
    public int arrowResource;
    public float padWidth;
    public float padHeight;
    public float ballWidth;
    public float ballHeight;
    /**
     * The arrow size is in whole pixels, unlike the float pad and ball sizes.
     */
    public int arrowWidth;
    public int arrowHeight;

    public PtzPadParams(int padResource, int ballResource) {
        this.padResource = padResource;
        this.ballResource = ballResource;
    }

    public void setPadSize(float width, float height) {
        padWidth = width;
        padHeight = height;
    }

    public void setBallSize(float width, float height) {
        ballWidth = width;
        ballHeight = height;
    }

    public void setArrowSize(int width, int height) {
        arrowWidth = width;
        arrowHeight = height;
    }

    public void setArrowResource(int arrowResource) {
        this.arrowResource = arrowResource;
    }
}
