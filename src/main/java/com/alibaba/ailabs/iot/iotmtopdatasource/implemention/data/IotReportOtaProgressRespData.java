/*
 * Carries the reportOtaProgress payload as one boolean model; a reply that lacks the field leaves
 * it at Java's default, false.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * What reportOtaProgress answers: whether the report was taken.
 */
public class IotReportOtaProgressRespData extends BaseDataBean implements IMTOPDataObject {
    public boolean model;

    public boolean getModel() {
        return model;
    }

    public void setModel(boolean model) {
        this.model = model;
    }
}
