/*
 * Holds the outcome of adding one device in a batch: the device, a numeric bind result, an error
 * code and message, and whether binding has finished. It is Serializable so instances can be
 * passed around whole.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.add;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.io.Serializable;

/**
 * 此类仅作为批量添加设备信息保存类
 */
public class BatchDeviceInfo implements Serializable{
    //连接云端成功
    public final static int BIND_TYPE_NET_WORK_SUCCESS = 1;
    //连接云端失败
    public final static int BIND_TYPE_NET_WORK_FAULURE = -1;
    //用户绑定成功
    public final static int BIND_TYPE_USER_BIND_SUCCESS = 2;
    //用户绑定失败
    public final static int BIND_TYPE_USER_BIND_FAULURE = -2;

    /**
     * Sits outside the ±1 and ±2 result codes, so it cannot be mistaken for either a success or a
     * failure.
     */
    public final static int BIND_TYPE_WAIT_NET_WORK_SUCCESS = -99;

    public DeviceInfo deviceInfo;
    /**
     * 绑定类型
     *     BIND_TYPE_NET_WORK_SUCCESS =  1;//网络绑定成功
     *     BIND_TYPE_NET_WORK_FAULURE = -1;//网络绑定失败
     *     BIND_TYPE_USER_BIND_SUCCESS = 2;//用户绑定成功
     *     BIND_TYPE_USER_BIND_FAULURE = -2;//用户绑定失败
     */
     public int bindType;
     public String dcErrorCode;
     public String errorMessage;
     /**
      * Starts false and is changed only through setBindOver.
      */
     public boolean isBindOver = false;


    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getBindType() {
        return bindType;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public String getDcErrorCode() {
        return dcErrorCode;
    }

    public void setDcErrorCode(String dcErrorCode) {
        this.dcErrorCode = dcErrorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isBindOver() {
        return isBindOver;
    }

    public void setBindOver(boolean bindOver) {
        isBindOver = bindOver;
    }
}
