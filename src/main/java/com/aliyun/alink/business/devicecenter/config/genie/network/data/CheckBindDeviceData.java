/*
 * Serializable response data on top of BaseDataBean whose only payload is the boolean model, false
 * until set.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.data;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import java.io.Serializable;

public class CheckBindDeviceData extends BaseDataBean implements Serializable {
    public boolean model;

    public boolean getModel() {
        return model;
    }

    public void setModel(boolean model) {
        this.model = model;
    }
}
