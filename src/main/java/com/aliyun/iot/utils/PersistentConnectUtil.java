/*
 * Looks up the connect info that the shared ConnectSDK holds under its persistent connection id.
 * It returns that info only when it is a PersistentConnectInfo with both a product key and a
 * device name set; every other case logs an error and returns null, so callers must null-check.
 */
package com.aliyun.iot.utils;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.cmp.api.ConnectSDK;
import com.aliyun.alink.linksdk.cmp.connect.channel.PersistentConnectInfo;
import com.aliyun.alink.linksdk.cmp.core.base.AConnectInfo;
import com.aliyun.iot.ilop.ILog;

public class PersistentConnectUtil {
    public static final String TAG = "PersistentConnectUtil";
    /**
     * 获取长连接通道的连接信息
     *
     * @return 连接信息，类型不符或pk、dn为空时返回null
     */
    public static PersistentConnectInfo getPersistentConnectInfo() {
        AConnectInfo connectInfo = ConnectSDK.getInstance().getConnectInfo(ConnectSDK.getInstance().getPersistentConnectId());
        // A missing entry and an entry of another connection type both end here, and the log line
        // includes whatever object was received.
        if (connectInfo == null || !(connectInfo instanceof PersistentConnectInfo)) {
            ILog.e(TAG, "realTimeUpload connectInfo error. connectionInfo=" + connectInfo);
            return null;
        }

        PersistentConnectInfo connectionInfo = (PersistentConnectInfo) connectInfo;
        if (TextUtils.isEmpty(connectionInfo.productKey) || TextUtils.isEmpty(connectionInfo.deviceName)) {
            ILog.e(TAG, "realTimeUpload connectionInfo pk or dn empty.");
            return null;
        }
        return connectionInfo;
    }
}
