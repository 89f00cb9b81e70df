package com.aliyun.sdk.lighter.runtime;

/**
 * A host hook for the containers the program opens (set on the adaptor with setTabContainerHandler).
 */
public interface IBHAContainerHandler {
}
