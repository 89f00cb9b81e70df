/*
 * Response wrapper for a network call: it extends the mtop output base class and keeps the decoded
 * body in the public data field, which the overridden getData returns unchanged.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.resp;

import com.aliyun.alink.business.devicecenter.config.genie.network.data.ConnectSilentDeviceData;

import java.io.Serializable;

import mtopsdk.mtop.domain.BaseOutDo;

public class ConnectSilentDeviceResp extends BaseOutDo implements Serializable {

    public ConnectSilentDeviceData data;

    public void setData(ConnectSilentDeviceData data) {
        this.data = data;
    }

    @Override
    public ConnectSilentDeviceData getData() {
        return data;
    }

}
