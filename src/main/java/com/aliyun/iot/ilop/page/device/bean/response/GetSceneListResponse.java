package com.aliyun.iot.ilop.page.device.bean.response;

import com.aliyun.iot.data.model.SceneWrapper;
import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;

/**
 * 场景列表响应
 */
public class GetSceneListResponse extends PresenterResponse<SceneWrapper> {

}
