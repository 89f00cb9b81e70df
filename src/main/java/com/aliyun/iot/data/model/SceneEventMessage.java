package com.aliyun.iot.data.model;

/**
 * Posted on the event bus for the scene pages: type ("register", "update"), message and subType.
 */
public class SceneEventMessage {
    public String type;
    public String message;
    public String subType;
}
