package com.aliyun.alink.linksdk.connectsdk;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * The data of a cloud answer, as a subclass describes it. Its text is the answer's JSON (the pages
 * that get it as a ResponseModel's data parse data.toString()).
 */
public class BaseApiResponse implements Serializable {
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
