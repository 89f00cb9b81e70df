/*
 * A serializable request whose objectToMap turns the instance itself into a map by handing it to
 * ApiHelper.objectToMap.
 */
package com.aliyun.alink.linksdk.connectsdk.baseapi;

import com.alibaba.ailabs.genie.second.mtop.request.BaseRequest;
import com.aliyun.alink.linksdk.connectsdk.ApiHelper;

import java.io.Serializable;
import java.util.Map;

public class BaseApiClientRequest extends BaseRequest implements Serializable {

    public Map<String, Object> objectToMap() {
        return ApiHelper.objectToMap(this);
    }

}
