package com.aliyun.alink.linksdk.alcs.lpbs.component.jsengine;

/** Runs a product's data conversion script. */
public interface IJSEngine {
}
