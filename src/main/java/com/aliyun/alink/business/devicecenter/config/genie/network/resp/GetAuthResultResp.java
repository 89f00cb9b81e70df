/*
 * Response wrapper for a network call: it extends the mtop output base class and keeps the decoded
 * body in data, which the overridden getData returns.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.resp;

import com.aliyun.alink.business.devicecenter.config.genie.network.data.GetAuthResultData;

import java.io.Serializable;

import mtopsdk.mtop.domain.BaseOutDo;

public class GetAuthResultResp extends BaseOutDo implements Serializable {

    public GetAuthResultData data;

    public void setData(GetAuthResultData data) {
        this.data = data;
    }

    @Override
    public GetAuthResultData getData() {
        return data;
    }

}
