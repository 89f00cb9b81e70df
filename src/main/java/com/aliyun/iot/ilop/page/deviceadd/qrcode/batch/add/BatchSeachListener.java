/*
 * Callbacks a batch discovery uses to report progress, end and failure.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.add;

public interface BatchSeachListener {

    /**
     * 发现设备
     */
    void onDeviceFound();

    void onDeviceSeachEnd();

    void onBatchSeachFail();
}
