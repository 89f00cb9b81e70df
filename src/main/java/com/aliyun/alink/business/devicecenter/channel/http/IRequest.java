package com.aliyun.alink.business.devicecenter.channel.http;

/**
 * A request the device center sends to the cloud over HTTP, by its path.
 */
public interface IRequest {
    String getPath();
}
