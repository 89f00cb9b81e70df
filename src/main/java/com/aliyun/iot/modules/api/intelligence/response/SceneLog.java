package com.aliyun.iot.modules.api.intelligence.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

/**
 * One run of a scene: when (time, ms), with what result (1 = success), and whether the scene is deleted since,
 * and whether the run holds a delayed action (its detail opens then).
 */
public class SceneLog extends BaseApiResponse {
    public String id;
    public String sceneId;
    public String sceneName;
    public Long time;
    public Integer result;
    public boolean isDelete;
    public boolean hasDelayedAction;
}
