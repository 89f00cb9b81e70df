package com.aliyun.iot.ilop.page.device.mesh.data;

import com.aliyun.iot.meshscene.bean.TaskTaskactionBean;

/**
 * A property in the left list of the property dialog: the property, the value picked as shown, and whether
 * it is the one being edited.
 */
public class EditDeviceProperLeftData extends TaskTaskactionBean {
    private String selectValueName;
    private boolean itemSelet;
    private Object seletValue;

    public String getSelectValueName() {
        return selectValueName;
    }

    public void setSelectValueName(String selectValueName) {
        this.selectValueName = selectValueName;
    }

    public boolean isItemSelet() {
        return itemSelet;
    }

    public void setItemSelet(boolean itemSelet) {
        this.itemSelet = itemSelet;
    }

    public Object getSeletValue() {
        return seletValue;
    }

    public void setSeletValue(Object seletValue) {
        this.seletValue = seletValue;
    }
}
