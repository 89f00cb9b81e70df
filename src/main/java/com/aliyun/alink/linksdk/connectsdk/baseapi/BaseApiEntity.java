/*
 * Adds nothing of its own and inherits BaseApiClientRequest's map conversion.
 */
package com.aliyun.alink.linksdk.connectsdk.baseapi;

public class BaseApiEntity extends BaseApiClientRequest {
}
