/*
 * Response wrapper for a network call: it extends the mtop output base class and keeps the decoded
 * body in the public data field, which the overridden getData returns.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.resp;

import com.aliyun.alink.business.devicecenter.config.genie.network.data.CheckBindDeviceData;

import java.io.Serializable;

import mtopsdk.mtop.domain.BaseOutDo;

public class CheckBindDeviceResp extends BaseOutDo implements Serializable {

    public CheckBindDeviceData data;

    public void setData(CheckBindDeviceData data) {
        this.data = data;
    }

    @Override
    public CheckBindDeviceData getData() {
        return data;
    }

}
