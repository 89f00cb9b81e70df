/*
 * Wraps the OTA progress report response, holding its payload in model.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response;

import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotReportOtaProgressRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class IotReportOtaProgressResp extends BaseOutDo {
    public IotReportOtaProgressRespData model;

    public void setData(IotReportOtaProgressRespData model) {
        this.model = model;
    }

    /**
     * setData writes and getData reads model, so the pair round-trips even though the field is not
     * named data.
     */
    @Override
    public IotReportOtaProgressRespData getData() {
        return this.model;
    }

}
