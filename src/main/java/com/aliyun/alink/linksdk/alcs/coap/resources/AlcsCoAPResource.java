package com.aliyun.alink.linksdk.alcs.coap.resources;

import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPReqHandler;

/** A resource the app offers on its CoAP context, for devices to send to. */
public class AlcsCoAPResource {
    private final String name;
    private final boolean visible;
    private String path;
    private int permission;
    private IAlcsCoAPReqHandler handler;

    public AlcsCoAPResource(String name, boolean visible) {
        this.name = name;
        this.visible = visible;
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The URI path devices send to, e.g. /sys/{productKey}/{deviceName}/device/log/get. */
    public void setPath(String path) {
        this.path = path;
    }

    /** Which requests devices may send to it. */
    public void setPermission(int permission) {
        this.permission = permission;
    }

    /** What answers the requests sent to it; null leaves them unanswered. */
    public void setHandler(IAlcsCoAPReqHandler handler) {
        this.handler = handler;
    }
}
