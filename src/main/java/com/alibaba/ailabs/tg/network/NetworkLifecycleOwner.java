/*
 * Supplies the NetworkLifecycle that the owner's bound calls share.
 */
package com.alibaba.ailabs.tg.network;

public interface NetworkLifecycleOwner {
    NetworkLifecycle getNetworkLifecycle();
}
