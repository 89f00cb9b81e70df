/*
 * Wraps the online status report response, reusing the IotReportDevicesStatusRespData payload
 * type.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response;

import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotReportDevicesStatusRespData;

import mtopsdk.mtop.domain.BaseOutDo;

/**
 * 上报设备在不在线
 */
public class IotReportOnlineStatusResp extends BaseOutDo {

    public IotReportDevicesStatusRespData data;

    public void setData(IotReportDevicesStatusRespData data) {
        this.data = data;
    }

    /**
     * Narrows the inherited return type so callers need no cast; null until setData runs.
     */
    @Override
    public IotReportDevicesStatusRespData getData() {
        return this.data;
    }
}
