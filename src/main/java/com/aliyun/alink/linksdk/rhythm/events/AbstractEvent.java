package com.aliyun.alink.linksdk.rhythm.events;

import org.json.JSONObject;

/**
 * An event of the rhythm feature that pages receive: its bridge event name and its data.
 */
public interface AbstractEvent {

    String name();

    JSONObject json();
}
