/* Stands in for the camera media SDK (the camera and its video stream are a device): no video or audio is decoded. */
package com.aliyun.iotx.linkvisual.media.video.beans;

/** What the player measures of the stream it plays. */
public class PlayInfo {
    public int frameRate;
    public int bitRate;
}
