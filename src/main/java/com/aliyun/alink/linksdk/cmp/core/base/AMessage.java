package com.aliyun.alink.linksdk.cmp.core.base;

/** A message that arrived on a connection: its payload, as JSON text or bytes. */
public class AMessage {
    public Object data;
}
