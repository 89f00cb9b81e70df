package com.aliyun.iot.meshscene.task.device;

import com.aliyun.iot.meshscene.bean.SightGroupTaskConfigDeviceBean;

/**
 * Sending a mesh scene to its devices: the start, each device's result, and the end (success when every
 * device took the scene).
 */
public interface SynchronizeSceneCallback {
    void start();

    void jobSuccess(SightGroupTaskConfigDeviceBean device);

    void jobFailure(SightGroupTaskConfigDeviceBean device, int code, String message);

    void complete(boolean success);
}
