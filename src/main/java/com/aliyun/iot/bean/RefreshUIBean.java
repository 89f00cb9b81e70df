package com.aliyun.iot.bean;

/**
 * Posted on the event bus when the app's language changed: the pages build themselves again.
 */
public class RefreshUIBean {
}
