package com.alibaba.ailabs.iot.iotmtopdatasource.bean;

/**
 * The result of a control command a BLE device carried out, reported back as JSON.
 */
public class BleControlResponse {
    public String msgId;
    public String result;
    public String params;
}
