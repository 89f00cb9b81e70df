/*
 * Serializable response data on top of BaseDataBean carrying one GetAuthResultBean as model, null
 * until set.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.data;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import java.io.Serializable;

public class GetAuthResultData extends BaseDataBean implements Serializable {

    public GetAuthResultBean model;

    public GetAuthResultBean getModel() {
        return model;
    }

    public void setModel(GetAuthResultBean model) {
        this.model = model;
    }
}
