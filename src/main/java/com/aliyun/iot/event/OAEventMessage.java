package com.aliyun.iot.event;

/**
 * Posted on the event bus by the account pages; type names the page it is meant for (such as
 * "FISH_PHONE_ACT").
 */
public class OAEventMessage {
    public String type;
}
