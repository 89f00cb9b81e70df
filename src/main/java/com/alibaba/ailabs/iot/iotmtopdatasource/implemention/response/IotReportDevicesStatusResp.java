/*
 * Wraps the devices status report response, holding its IotReportDevicesStatusRespData payload.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response;

import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotReportDevicesStatusRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class IotReportDevicesStatusResp extends BaseOutDo {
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
