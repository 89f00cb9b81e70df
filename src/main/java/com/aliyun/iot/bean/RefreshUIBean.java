package com.aliyun.iot.bean;

/**
 * Posted on the event bus when the app's language changed: the pages build themselves again
 * (the home page waits a moment first when type is 1).
 */
public class RefreshUIBean {
    public int type;
}
