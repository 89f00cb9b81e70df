package com.aliyun.iot.aep.sdk.lighter4ilop.handler;

import com.aliyun.sdk.lighter.protocol.IBHATitleBarHandler;

/**
 * The title bar of the program's H5 pages: the container's own (no extra items).
 */
public class BHATitleBarHandler implements IBHATitleBarHandler {
}
