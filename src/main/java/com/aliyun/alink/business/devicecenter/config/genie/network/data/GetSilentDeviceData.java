/*
 * Serializable response data on top of BaseDataBean whose model is a list of ScanDeviceInfo
 * entries, null until set.
 */
package com.aliyun.alink.business.devicecenter.config.genie.network.data;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;
import com.aliyun.alink.business.devicecenter.config.genie.network.model.ScanDeviceInfo;

import java.io.Serializable;
import java.util.List;

public class GetSilentDeviceData extends BaseDataBean implements Serializable{
    public List<ScanDeviceInfo> model;

    public List<ScanDeviceInfo> getModel() {
        return model;
    }

    public void setModel(List<ScanDeviceInfo> model) {
        this.model = model;
    }

    /**
     * List.toString prints each entry with ScanDeviceInfo.toString, giving e.g.
     * "Data{model=[{userId:u1;...}]}"; a null model prints as "Data{model=null}".
     */
    @Override
    public String toString() {
        return "Data{" +
                "model=" + model +
                '}';
    }
}
