/*
 * Adapts one plugin class to the bridge's service-factory contract. The constructor validates and
 * stores the SDK name, the SDK version, a single service name and the plugin class, and the
 * getters report them back. generateInstance builds a new plugin by reflection on each call and
 * wraps it in a BonePluginService, returning null if construction fails. getMethods describes one
 * method, send, and only for the name BoneRequest, while getMode always reports the default mode.
 */
package com.aliyun.alink.sdk.jsbridge.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.jsbridge.BonePluginService;
import com.aliyun.alink.sdk.jsbridge.IBonePlugin;
import com.aliyun.alink.sdk.jsbridge.Preload;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneMethodSpec;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceFactory;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 为ALinkBridge提供调用入口
 */
public class BonePluginServiceFactory implements BoneServiceFactory {

    /**
     * generateInstance creates instances of this class by reflection, so it needs an accessible
     * no-argument constructor.
     */
    public Class<? extends IBonePlugin> pluginClass = null;

    public String sdkName;
    public String sdkVersion;
    public String serviceName;

    /**
     * Null or empty strings and a null class are rejected with IllegalArgumentException, so the
     * getters always return the non-empty values given here.
     */
    public BonePluginServiceFactory(String sdkName, String sdkVersion, String serviceName, Class<? extends IBonePlugin> pluginClass) {
        if (TextUtils.isEmpty(sdkName)) {
            throw new IllegalArgumentException("sdkName can not be empty");
        }
        if (TextUtils.isEmpty(sdkVersion)) {
            throw new IllegalArgumentException("sdkVersion can not be empty");
        }
        if (TextUtils.isEmpty(serviceName)) {
            throw new IllegalArgumentException("serviceName can not be empty");
        }
        if (pluginClass == null) {
            throw new IllegalArgumentException("pluginClass can not be null");
        }
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
        this.serviceName = serviceName;
        this.pluginClass = pluginClass;

        pluginClass.isAnnotationPresent(Preload.class);

    }

    @Override
    public List<String> getServiceNameList() {
        // The factory serves exactly one name, returned as an immutable single-element list.
        return Collections.singletonList(serviceName);
    }

    @Override
    public String getSDKName() {
        return this.sdkName;
    }

    @Override
    public String getSDKVersion() {
        return this.sdkVersion;
    }

    @Override
    public BoneService generateInstance(Context context, String serviceName) {
        IBonePlugin apiInstance = null;

        try {
            // Class.newInstance passes on any exception the constructor throws, and also fails for
            // abstract classes or inaccessible constructors; every such failure is caught and
            // logged, and the method then returns null instead of throwing.
            apiInstance = this.pluginClass.newInstance();
        } catch (Exception e) {
            ALog.e("BonePluginAPIFactory", "exception happens when call Class.newInstance()@" + this.pluginClass);
            e.printStackTrace();
        }

        if (apiInstance == null) {
            return null;
        }

        return new BonePluginService(apiInstance);
    }

    @Override
    public List<BoneMethodSpec> getMethods(String s) {
        // The match ignores case, so "bonerequest" also gets the spec; any other name, including
        // null, gets an empty list.
        if ("BoneRequest".equalsIgnoreCase(s)) {
            BoneMethodSpec methodSpec = new BoneMethodSpec();
            methodSpec.name = "send";
            methodSpec.parameterTypes = Arrays.asList(new Class[]{String.class, String.class, JSONObject.class,
                    JSONObject.class});
            return Collections.singletonList(methodSpec);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public BoneServiceMode getMode(String s) {
        return BoneServiceMode.DEFAULT;
    }
}
