/*
 * Declares a bridge's two ways of finding devices: a timed discovery, optionally shaped by a
 * PalDiscoveryConfig, and an untimed notify monitor, each reporting devices to a
 * PalDiscoveryListener.
 */
package com.aliyun.alink.linksdk.alcs.lpbs.bridge;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDiscoveryConfig;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalDiscoveryListener;

/** A bridge's discovery of local devices. */
public interface IPalDiscovery {
    boolean startDiscovery(int timeoutMs, PalDiscoveryListener listener);

    boolean startDiscovery(int timeoutMs, PalDiscoveryConfig config, PalDiscoveryListener listener);

    boolean stopDiscovery();

    boolean startNotifyMonitor(PalDiscoveryListener listener);

    boolean stopNotifyMonitor();
}
