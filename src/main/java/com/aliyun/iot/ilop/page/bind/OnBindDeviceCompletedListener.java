package com.aliyun.iot.ilop.page.bind;

/**
 * 将入库到绑定，封装为一个接口，由sdk统一处理
 *
 */
public interface OnBindDeviceCompletedListener {

    /**
     * 开始入库到绑定
     */
    void doBindDevice();

    /**
     * 入库返回成功加，绑定返回成功后回调
     * @param iotId 设备id
     * @param dn  deviceName
     * @param pageRouterUrl the device page's router URL
     */
    void onSuccess(String iotId, String dn, String pageRouterUrl);

    /**
     * 失败时发起回调
     * @param e         exception，发生异常时抛出，否则为null
     * @param errorCode    the error code
     * @param errorMessage the error message, or null
     */
    void onFailed(Exception e, String errorCode, String errorMessage);

}
