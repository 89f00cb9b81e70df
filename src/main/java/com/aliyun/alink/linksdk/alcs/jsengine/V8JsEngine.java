/*
 * Implements the script-engine interface for protocol and raw-data conversion and direct function
 * calls, but each method here returns null without reading its arguments.
 */
package com.aliyun.alink.linksdk.alcs.jsengine;

import com.aliyun.alink.linksdk.alcs.lpbs.component.jsengine.IJSEngine;

public class V8JsEngine implements IJSEngine {

    @Override
    public byte[] protocolToRawData(String script, String protocolData) {
        return null;
    }

    @Override
    public String rawDataToProtocol(String script, byte[] rawData) {
        return null;
    }

    public Object callJsFunction(String script, String funcname, Object[] args) {
        return null;
    }
}
