/*
 * Request for a page of scenes in a group, carrying page number, page size and an untyped extra
 * map.
 */
package com.aliyun.iot.ilop.page.device.bean.request;

import com.aliyun.iot.ilop.page.device.bean.response.GetSceneListResponse;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;

import java.util.Map;

/**
 * 获取场景列表请求
 *
 */
public class GetSceneListRequest extends PresenterRequest {

    /**
     * Sets only the response class; path and version are left as inherited from the base request.
     */
    public GetSceneListRequest() {
        responseClass = GetSceneListResponse.class;
    }

    /**
     * 分组Id
     */

    public String groupId;

    /**
     * 当前页面
     */
    public int pageNum;

    /**
     * 每页数量
     */
    public int pageSize;

    /**
     * 额外信息
     */
    public Map extra;
}
