/*
 * Response wrapper for a network call: it extends the mtop output base class and keeps the decoded
 * body in the public data field, which the overridden getData returns.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.resp;

import com.aliyun.alink.business.devicecenter.config.genie.network.data.GetSilentDeviceData;

import java.io.Serializable;

import mtopsdk.mtop.domain.BaseOutDo;

public class GetSilentDeviceResp extends BaseOutDo implements Serializable {

    public GetSilentDeviceData data;

    public void setData(GetSilentDeviceData data) {
        this.data = data;
    }

    @Override
    public GetSilentDeviceData getData() {
        return data;
    }

}
