package com.aliyun.iot.aep.sdk.h5;

/**
 * IoTWebView's own page-loading client: pages load in the view itself, with the engine's handling of
 * every other event.
 */
public class ClientDelegate extends BoneWebViewClient {
}
