/*
 * Subclass of BoneWebViewClient that adds nothing, so every callback keeps the parent's behaviour.
 */
package com.aliyun.iot.aep.sdk.h5;

public class IoTWebViewClient extends BoneWebViewClient {}
