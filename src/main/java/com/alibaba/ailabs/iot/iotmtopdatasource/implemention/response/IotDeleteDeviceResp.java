/*
 * Wraps the device deletion response, holding its IotDeleteDeviceRespData payload.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response;

import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotDeleteDeviceRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class IotDeleteDeviceResp extends BaseOutDo {
    public IotDeleteDeviceRespData data;

    public void setData(IotDeleteDeviceRespData data) {
        this.data = data;
    }

    /**
     * Narrows the inherited return type so callers need no cast; null until setData runs.
     */
    @Override
    public IotDeleteDeviceRespData getData() {
        return this.data;
    }
}
