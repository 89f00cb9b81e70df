package com.aliyun.alink.business.devicecenter.config.genie.network.data;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import java.io.Serializable;

/**
 * What connecting a silent (not yet provisioned) device answers: whether the cloud took it.
 */
public class ConnectSilentDeviceData extends BaseDataBean implements Serializable {
    public boolean model;

    public boolean getModel() {
        return model;
    }

    public void setModel(boolean model) {
        this.model = model;
    }
}
