/*
 * Discovery and notify-monitor entry points that only log their arguments and return false for
 * each start and stop request; no scan is begun, and the listener passed in is neither stored nor
 * called.
 */
package com.aliyun.alink.linksdk.lpbs.lpbsble;

import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalDiscovery;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDiscoveryConfig;
import com.aliyun.alink.linksdk.alcs.lpbs.listener.PalDiscoveryListener;
import com.aliyun.alink.linksdk.tools.ALog;

public class Discovery implements IPalDiscovery {
    public static final String TAG = "LE-Discovery";
    @Override
    public boolean startDiscovery(int timeout, PalDiscoveryListener palDiscoveryListener) {
        ALog.d(TAG,"startDiscovery timeout"+timeout);
        return false;
    }

    /**
     * Behaves like the two-argument start, with the discovery config also logged; the timeout and
     * the config go nowhere beyond the log line.
     */
    @Override
    public boolean startDiscovery(int timeout, PalDiscoveryConfig palDiscoveryConfig, PalDiscoveryListener palDiscoveryListener) {
        ALog.d(TAG,"startDiscovery timeout"+timeout+" palDiscoveryConfig:"+palDiscoveryConfig);
        return false;
    }

    @Override
    public boolean startNotifyMonitor(PalDiscoveryListener palDiscoveryListener) {
        ALog.d(TAG,"startNotifyMonitor");
        return false;
    }

    @Override
    public boolean stopDiscovery() {
        ALog.d(TAG,"stopDiscovery");
        return false;
    }

    @Override
    public boolean stopNotifyMonitor() {
        ALog.d(TAG,"stopNotifyMonitor");
        return false;
    }
}
