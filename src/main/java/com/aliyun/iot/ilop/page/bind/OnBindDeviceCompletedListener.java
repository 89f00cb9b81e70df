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
     * @param pk  productKey
     * @param dn  deviceName
     * @param iotId 设备id
     */
    void onSuccess(String pk, String dn, String iotId);

    /**
     * 失败时发起回调
     * @param e         exception，发生异常时抛出，否则为null
     * @param pk        目标设备的productkey
     * @param dn        目标设备的deviceName
     */
    void onFailed(Exception e, String pk, String dn);

}
