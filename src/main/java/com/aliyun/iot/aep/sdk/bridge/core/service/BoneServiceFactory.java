package com.aliyun.iot.aep.sdk.bridge.core.service;

import android.content.Context;

import java.util.List;

/**
 * Makes the services of one SDK and describes them to pages.
 */
public interface BoneServiceFactory {

    BoneService generateInstance(Context context, String serviceName);

    List<BoneMethodSpec> getMethods(String serviceName);

    BoneServiceMode getMode(String serviceName);

    List<String> getServiceNameList();

    String getSDKName();

    String getSDKVersion();
}
