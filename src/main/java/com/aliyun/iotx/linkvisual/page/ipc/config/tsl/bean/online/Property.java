/*
 * Describes one property entry: the inherited identifier, name and data type, plus an access mode
 * string and a required flag.
 */
package com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.online;

import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.online.base.BaseData;

public class Property extends BaseData {

    public String accessMode;
    /**
     * A Boolean object rather than a boolean, so null marks a flag that was never set.
     */
    public Boolean required;

    public String getAccessMode() {
        return accessMode;
    }

    public Boolean getRequired() {
        return required;
    }

    public void setAccessMode(String accessMode) {
        this.accessMode = accessMode;
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    @Override
    public String toString() {
        return "Property{" +
                "accessMode='" + accessMode + '\'' +
                ", required=" + required + '\'' +
                ", BaseData=" + super.toString() + '\'' +
                '}';
    }
}
