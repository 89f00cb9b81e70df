package com.aliyun.iot.modules.api.intelligence.response;

/**
 * An action of a scene run that ran later (delayed), with its result.
 */
public class SceneLogDelayedDetail extends SceneLogDetail {
    public String name;
    public String localizedName;
    public String result;
    public String localizedResult;
    public String status;
}
