package com.aliyun.iot.ilop.page.scene.utils;

import com.aliyun.iot.data.model.SceneEventMessage;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Tells the scene list (and whoever else listens) that scenes changed: a sticky SceneEventMessage on the bus.
 */
public class EventBusUtils {
    public static void postSticky(String type, String message) {
        postSticky(type, message, null, null);
    }

    public static void postSticky(String type, String message, String subType, Map<String, ?> extraData) {
        SceneEventMessage event = new SceneEventMessage();
        event.type = type;
        event.message = message;
        event.subType = subType;
        event.extraData = extraData == null ? null : new HashMap<String, Object>(extraData);
        EventBus.getDefault().postSticky(event);
    }
}
