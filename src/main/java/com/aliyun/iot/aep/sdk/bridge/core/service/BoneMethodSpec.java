package com.aliyun.iot.aep.sdk.bridge.core.service;

import java.util.List;

/**
 * A method a service offers to pages: its name and parameter types (the bridge's own types, JSContext,
 * BoneCall and BoneCallback, included).
 */
public class BoneMethodSpec {
    public String name;
    public List<? extends Class> parameterTypes;
}
