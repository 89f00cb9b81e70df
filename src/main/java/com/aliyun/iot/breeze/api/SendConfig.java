package com.aliyun.iot.breeze.api;

/**
 * Options of one message sent to a Breeze device; the defaults serve every caller.
 */
public class SendConfig {
}
