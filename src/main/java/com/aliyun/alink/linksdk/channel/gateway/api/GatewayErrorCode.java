/*
 * Integer error codes for the gateway API, such as invalid call parameters.
 */
package com.aliyun.alink.linksdk.channel.gateway.api;

public class GatewayErrorCode {
    // 参数错误
    public static final int ERROR_INVOKE_PARAMS_INVALID = 4110;
}
