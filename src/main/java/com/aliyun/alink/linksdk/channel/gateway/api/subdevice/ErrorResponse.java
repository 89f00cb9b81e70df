/*
 * Generic serializable error response with a code, typed data and a message, printed as JSON.
 */
package com.aliyun.alink.linksdk.channel.gateway.api.subdevice;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 错误响应
 */
public class ErrorResponse<T> implements Serializable {
    // 响应码
    public String code = null;
    // 数据
    public T data = null;
    // 提示信息
    public String message = null;

    @Override
    public String toString() {
        // Fastjson serializes the public fields, and by default leaves out any that are null.
        return JSON.toJSONString(this);
    }
}
