/*
 * Wraps the device control response, holding its IotDeviceControlRespData payload.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response;

import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotDeviceControlRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class IotDeviceControlResp extends BaseOutDo {
    public IotDeviceControlRespData data;

    public void setData(IotDeviceControlRespData data) {
        this.data = data;
    }

    /**
     * Narrows the inherited return type so callers need no cast; null until setData runs.
     */
    @Override
    public IotDeviceControlRespData getData() {
        return this.data;
    }
}
