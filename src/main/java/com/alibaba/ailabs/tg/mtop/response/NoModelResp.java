/*
 * Response type whose data payload is a BaseDataBean, exposed through the getData override of
 * BaseOutDo.
 */
package com.alibaba.ailabs.tg.mtop.response;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.BaseOutDo;

/** Mtop 接口的响应实体 */
public class NoModelResp extends BaseOutDo {

    public BaseDataBean data;

    public void setData(BaseDataBean data) {
        this.data = data;
    }

    @Override
    public BaseDataBean getData() {
        return data;
    }
}
