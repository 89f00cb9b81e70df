/*
 * Holds a string model value and an optional Extensions block with a message id and a parameters
 * string. It builds on BaseDataBean and is marked as an mtopsdk IMTOPDataObject. Both levels are
 * plain public fields with pass-through accessors.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data;

import com.alibaba.ailabs.tg.mtop.data.BaseDataBean;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class IotDeviceControlRespData extends BaseDataBean implements IMTOPDataObject {
    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public Extensions getExtensions() {
        return extensions;
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    public String model;
    /**
     * Null until set. getExtensions returns it as is, so callers reading msgId or parameters must
     * handle a missing block first.
     */
    public Extensions extensions;

    public static class Extensions {
        public String msgId;
        public String parameters;

        public String getMsgId() {
            return msgId;
        }

        public String getParameters() {
            return parameters;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public void setParameters(String parameters) {
            this.parameters = parameters;
        }
    }
}
