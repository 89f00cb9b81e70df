package com.aliyun.iotx.linkvisual.page.ipc;

/**
 * NetworkStateReceiver calls this only when the type differs from the last one it reported.
 */
public interface NetworkListener {
    /**
     * 网络变化通知
     * @param networkType 当前网络类型
     */
    void onNetworkChanged(NetworkType networkType);
}
