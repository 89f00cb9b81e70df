package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response;

import mtopsdk.mtop.domain.BaseOutDo;

/**
 * The gateway's answer to a control-result report; its data is the text the caller passes on.
 */
public class BLEControlResultResp extends BaseOutDo {
    public String data;

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String getData() {
        return data;
    }
}
