/*
 * Callbacks CoapNewActivity implements to receive the bound-device list, discovered devices, and
 * totals, failures, time and description for the find, connect and send runs.
 */
package com.aliyun.iot.aep.page.debug.coap;

import com.aliyun.iot.aep.page.debug.coap.data.DeviceBindData;

import java.util.List;

public interface ICoapBusiness {
    void allBindDevice(List<DeviceBindData> deviceBindDataList);
    void findList(List<String> deviceList);
    void findResult(int total, int fail, int time, String desc);
    void connectResult(int total, int fail, int time, String desc);
    void sendResult(int total, int fail, int time, String desc);
}
