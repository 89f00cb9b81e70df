/*
 * Delivers either the bound device list or a failure code and message.
 */
package com.aliyun.iot.aep.page.debug.coap.data;

import java.util.List;

public interface DeviceBindCallBack {
    void onSuccess(List<DeviceBindData> list);

    void onFail(int code, String msg);
}
