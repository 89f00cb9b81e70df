/*
 * Wraps the auth-info lookup response, holding its GetInfoByAuthInfoRespData payload.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response;

import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.GetInfoByAuthInfoRespData;

import mtopsdk.mtop.domain.BaseOutDo;

public class GetInfoByAuthInfoResp extends BaseOutDo {
    public GetInfoByAuthInfoRespData data;

    public void setData(GetInfoByAuthInfoRespData data) {
        this.data = data;
    }

    /**
     * Narrows the inherited return type so callers need no cast; null until setData runs.
     */
    @Override
    public GetInfoByAuthInfoRespData getData() {
        return this.data;
    }
}
