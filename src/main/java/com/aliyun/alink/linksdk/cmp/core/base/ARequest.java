package com.aliyun.alink.linksdk.cmp.core.base;

/** A request sent over a connection. */
public abstract class ARequest {
}
