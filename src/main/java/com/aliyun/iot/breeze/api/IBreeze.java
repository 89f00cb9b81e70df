/*
 * Contract for the BLE SDK, obtained through Factory.createBreeze. Callers configure it, start and
 * stop scans that report through LeScanCallBack, and open or close connections by MAC string or
 * device descriptor. Each open or close reports state changes through ConnectionCallback. An auth
 * callback can be set for connection-time authentication.
 */
package com.aliyun.iot.breeze.api;

import com.aliyun.iot.breeze.BreezeDeviceDescriptor;

public interface IBreeze {

    /**
     * Gets the parsed descriptor, the signal strength and the raw advertisement bytes for each
     * scan result.
     */
    public static interface LeScanCallBack {
        public void onLeScan(BreezeDeviceDescriptor device, int rssi, byte[] broadcastData);
    }

    public static interface ConnectionCallback {

        /**
         * Called with the device, a state value and a status value for each connection change.
         */
        void onConnectionStateChange(IBreezeDevice device, int state, int status);

    }

    /**
     * 配置Breeze
     * @param config
     */
    public void configure (Config config);

    /**
     * 启动BLE扫面，扫面结果通过{@link LeScanCallBack#onLeScan(BreezeDeviceDescriptor, int, byte[])}返回
     * @param callback 扫面回调
     * @return 启动结果
     */
    public boolean startLeScan(LeScanCallBack callback);

    /**
     * 停止扫面
     */
    public void stopLeScan(LeScanCallBack callback);

    /**
     * 获得设备连接状态
     * @param mac 设备mac地址
     * @return 连接状态
     */
    public int getDeviceState(String mac);

    /** 建立蓝牙连接
     * @param mac 设备地址
     */
    public void open(boolean useCache, String mac, ConnectionCallback callback);

    /**
     * Same as the three-argument open, but takes per-connection options from ConnectConfig.
     */
    public void open(boolean useCache, String mac, ConnectionCallback callback, ConnectConfig connectConfig);


    /**
     * Opens by scanned descriptor instead of a MAC string; the next overload also takes
     * ConnectConfig.
     */
    public void open(boolean useCache, BreezeDeviceDescriptor device, ConnectionCallback callback);

    public void open(boolean useCache, BreezeDeviceDescriptor device, ConnectionCallback callback , ConnectConfig connectConfig);

    /**
     * 关闭指定设备
     * @param mac 设备地址
     */
    public void close(String mac, ConnectionCallback callback);

    /**
     * Closes by descriptor, matching the descriptor-based open overloads.
     */
    public void close(BreezeDeviceDescriptor device, ConnectionCallback callback);

    /**
     * 设置连接时的认证回调
     */
    public void setAuthCallback(IAuthCallback authCallback);


}
