package com.aliyun.iotx.linkvisual.page.ipc.bean;

import java.io.Serializable;

/**
 * One recording of a camera on a chosen day, from the storage card's time list or the cloud's record
 * list. beginTime and endTime are timestamps kept as text; dayTime is the start of the chosen day,
 * type tells the card (1003) from the cloud (1002) the recording came from.
 */
public class VideoInfo implements Serializable, Comparable<VideoInfo> {
    public String iotId;
    public int type;
    public String fileName;
    public int fileSize;
    public int recordType;
    public int streamType;
    public String beginTime;
    public String endTime;
    public long dayTime;

    /** Earlier recordings first; beginTime is seconds as text. */
    @Override
    public int compareTo(VideoInfo other) {
        return Long.compare(Long.parseLong(beginTime), Long.parseLong(other.beginTime));
    }
}
