/*
 * Request for running a scene identified by sceneId; it declares its response class.
 */
package com.aliyun.iot.ilop.page.device.bean.request;

import com.aliyun.iot.ilop.page.device.bean.response.ExecuteSceneResponse;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;

/**
 * 执行场景Request
 *
 */
public class ExecuteSceneRequest extends PresenterRequest {

    /**
     * Only the response class is set here; path and version keep whatever the base class provides.
     */
    public ExecuteSceneRequest() {
        responseClass = ExecuteSceneResponse.class;
    }

    public String sceneId;
}
