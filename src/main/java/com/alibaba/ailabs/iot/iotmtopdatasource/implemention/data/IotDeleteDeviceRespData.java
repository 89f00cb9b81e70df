/*
 * Holds a boolean model value plus an optional Extensions block with a device key, a net key index
 * and a primary unicast address. It builds on BaseDataBean and is marked with mtopsdk's
 * IMTOPDataObject interface.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class IotDeleteDeviceRespData extends BaseDataBean implements IMTOPDataObject {

    /**
     * A boolean, so a body that never set model reads false rather than null. It is exposed as
     * getModel rather than isModel.
     */
    public boolean getModel() {
        return model;
    }

    public void setModel(boolean model) {
        this.model = model;
    }

    public Extensions getExtensions() {
        return extensions;
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    public boolean model;

    /**
     * Stays null unless set, so readers must check it before reaching the device key, net key
     * index or primary unicast address inside it.
     */
    public Extensions extensions;

    public static class Extensions {
        public String deviceKey;

        public int netKeyIndex;

        public int primaryUnicastAddress;

        public String getDeviceKey() {
            return deviceKey;
        }

        public int getNetKeyIndex() {
            return netKeyIndex;
        }

        public int getPrimaryUnicastAddress() {
            return primaryUnicastAddress;
        }

        public void setDeviceKey(String deviceKey) {
            this.deviceKey = deviceKey;
        }

        public void setNetKeyIndex(int netKeyIndex) {
            this.netKeyIndex = netKeyIndex;
        }

        public void setPrimaryUnicastAddress(int primaryUnicastAddress) {
            this.primaryUnicastAddress = primaryUnicastAddress;
        }
    }
}
