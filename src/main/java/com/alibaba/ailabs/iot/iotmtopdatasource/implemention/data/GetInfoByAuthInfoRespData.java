/*
 * Holds the getInfoByAuthInfo payload as a single string, which the mtop layer writes through the
 * public model field or its setter.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * What getInfoByAuthInfo answers: the device's information as text.
 */
public class GetInfoByAuthInfoRespData extends BaseDataBean implements IMTOPDataObject {
    public String model;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
