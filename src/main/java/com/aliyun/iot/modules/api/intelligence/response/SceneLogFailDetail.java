package com.aliyun.iot.modules.api.intelligence.response;

/**
 * An action of a scene run that failed, with why.
 */
public class SceneLogFailDetail extends SceneLogDetail {
    public String failedReason;
}
