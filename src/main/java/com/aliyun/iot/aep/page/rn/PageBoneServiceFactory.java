/*
 * Exposes to the page's script exactly the services of one status-bar factory. Every
 * BoneServiceFactory call, from creating an instance to naming the SDK, is passed through
 * unchanged to the same delegate, so the services, methods, modes and version are all that
 * factory's.
 */
package com.aliyun.iot.aep.page.rn;

import android.content.Context;

import com.aliyun.iot.aep.sdk.bridge.core.service.BoneMethodSpec;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceFactory;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceMode;
import com.aliyun.iot.bha.BoneStatusBarServiceFactory;

import java.util.List;

/**
 * The services of the plugin page itself that its script calls: the page's status bar (its height
 * under an immersive page, its style and colour).
 */
public class PageBoneServiceFactory implements BoneServiceFactory {
    /**
     * The single delegate. It is created once per factory instance and shared by all the
     * forwarding methods.
     */
    public final BoneServiceFactory statusBar = new BoneStatusBarServiceFactory();

    @Override
    public BoneService generateInstance(Context context, String serviceName) {
        // Whatever the delegate returns for an unknown service name is returned here as well.
        return statusBar.generateInstance(context, serviceName);
    }

    @Override
    public List<BoneMethodSpec> getMethods(String serviceName) {
        return statusBar.getMethods(serviceName);
    }

    @Override
    public BoneServiceMode getMode(String serviceName) {
        return statusBar.getMode(serviceName);
    }

    @Override
    public List<String> getServiceNameList() {
        return statusBar.getServiceNameList();
    }

    @Override
    public String getSDKName() {
        return statusBar.getSDKName();
    }

    @Override
    public String getSDKVersion() {
        return statusBar.getSDKVersion();
    }
}
