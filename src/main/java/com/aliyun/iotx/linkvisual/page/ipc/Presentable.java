package com.aliyun.iotx.linkvisual.page.ipc;

/**
 * Marker interface for presenters.
 */
public interface Presentable {
}
