package com.aliyun.alink.linksdk.cmp.core.base;

/** What identifies one connection of the connection manager. */
public abstract class AConnectInfo {
}
