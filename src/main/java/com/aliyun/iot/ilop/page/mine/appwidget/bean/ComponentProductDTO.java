package com.aliyun.iot.ilop.page.mine.appwidget.bean;

/**
 * A device chosen for the device widget, as the cloud keeps it: which device, and whether it is
 * on the widget.
 */
public class ComponentProductDTO {
    public String iotId;
    public String productKey;
    public boolean add;

    public ComponentProductDTO() {
    }

    public ComponentProductDTO(AppWidgetDevice device) {
        this.iotId = device.iotId;
        this.productKey = device.productKey;
        this.add = device.add;
    }

    public String getIotId() {
        return iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public boolean isAdd() {
        return add;
    }
}
