package com.aliyun.iot.event;

/**
 * Posted on the event bus when an account was cancelled.
 */
public class OAEventCancell {
}
