package com.aliyun.alink.linksdk.alcs.coap.resources;

/** A resource the app offers on its CoAP context, for devices to send to. */
public class AlcsCoAPResource {
    private final String name;
    private final boolean visible;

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
}
