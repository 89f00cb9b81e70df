package com.aliyun.iot.modules.api.model;

/**
 * A control group of a home: devices of one product switched together. The master device stands for
 * the group (its abilities, its product's key and image); elementId is the group's id, groupAddress its
 * address in the device network; its status is INVALID once the group no longer works (its devices
 * gone).
 */
public class ControlGroupModel extends BaseModel {
    public String controlGroupId;
    public String elementId;
    public String groupAddress;
    public String name;
    public String productKey;
    public String productImage;
    public String masterDeviceIotId;
    public String controlGroupStatus;

    public String getControlGroupId() {
        return controlGroupId;
    }

    public String getElementId() {
        return elementId;
    }

    public String getGroupAddress() {
        return groupAddress;
    }

    public String getName() {
        return name;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getMasterDeviceIotId() {
        return masterDeviceIotId;
    }

    public String getControlGroupStatus() {
        return controlGroupStatus;
    }
}
