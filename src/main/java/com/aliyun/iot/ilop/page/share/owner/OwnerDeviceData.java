/*
 * Device model that adds a selectable flag, with getter and setter, to the base device fields.
 */
package com.aliyun.iot.ilop.page.share.owner;

import com.aliyun.iot.modules.api.model.BaseDeviceModel;

public class OwnerDeviceData extends BaseDeviceModel {
    public boolean selected;

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
