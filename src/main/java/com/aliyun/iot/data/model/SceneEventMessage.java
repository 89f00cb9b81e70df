package com.aliyun.iot.data.model;

import java.util.Map;

/**
 * Posted on the event bus for the scene pages: type ("register", "update"), message, subType and
 * extraData (what changed, e.g. the created or deleted scene).
 */
public class SceneEventMessage {
    public String type;
    public String message;
    public String subType;
    public Map<String, Object> extraData;
}
