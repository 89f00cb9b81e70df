package com.aliyun.alink.linksdk.tools.ut;

import java.util.Map;

/** Sends a tracked event to an analytics service. */
public interface IUserTrackDispatch {
    void record(String eventName, Map<String, String> properties);
}
