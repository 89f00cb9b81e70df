package com.aliyun.iot.ilop.page.device.bean;

import com.aliyun.iot.modules.api.model.BaseDeviceModel;
import com.aliyun.iot.modules.api.model.BaseDevicePropertyModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A device as the home's device lists show it: the cloud's device record, the room it is in, whether
 * it is the account's own or shared with it ("SHARED"), and the local state the device centre keeps
 * (found on the local network, in the Bluetooth scan queue, the kind of combo device).
 */
public class DeviceData extends BaseDeviceModel {
    public String roomId;
    public String myRole;
    public boolean localOnline;
    public boolean bleScan;
    public int combleDeviceType;

    public DeviceData() {
    }

    /**
     * A list row made from the cloud's record of a device.
     */
    public DeviceData(BaseDeviceModel model) {
        iotId = model.iotId;
        deviceName = model.deviceName;
        productKey = model.productKey;
        productName = model.productName;
        productImage = model.productImage;
        categoryImage = model.categoryImage;
        panelPageRouterUrl = model.panelPageRouterUrl;
        nickName = model.nickName;
        netType = model.netType;
        thingType = model.thingType;
        nodeType = model.nodeType;
        status = model.status;
        protocol = model.protocol;
        needUpdate = model.needUpdate;
        propertyList = model.propertyList;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getMyRole() {
        return myRole;
    }

    public void setMyRole(String myRole) {
        this.myRole = myRole;
    }

    public boolean isLocalOnline() {
        return localOnline;
    }

    public void setLocalOnline(boolean localOnline) {
        this.localOnline = localOnline;
    }

    public boolean isBleScan() {
        return bleScan;
    }

    public void setBleScan(boolean bleScan) {
        this.bleScan = bleScan;
    }

    public int getCombleDeviceType() {
        return combleDeviceType;
    }

    public void setCombleDeviceType(int combleDeviceType) {
        this.combleDeviceType = combleDeviceType;
    }

    /**
     * Takes over the newer data of the same device; the row's own list state (role, room) stays
     * unless the newer data names one.
     */
    public void upData(DeviceData newData) {
        deviceName = newData.deviceName;
        productKey = newData.productKey;
        productName = newData.productName;
        productImage = newData.productImage;
        categoryImage = newData.categoryImage;
        panelPageRouterUrl = newData.panelPageRouterUrl;
        nickName = newData.nickName;
        netType = newData.netType;
        thingType = newData.thingType;
        nodeType = newData.nodeType;
        status = newData.status;
        protocol = newData.protocol;
        needUpdate = newData.needUpdate;
        propertyList = newData.propertyList;
        localOnline = newData.localOnline;
        bleScan = newData.bleScan;
        combleDeviceType = newData.combleDeviceType;
        if (newData.roomId != null) {
            roomId = newData.roomId;
        }
        if (newData.myRole != null) {
            myRole = newData.myRole;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceData)) {
            return false;
        }
        DeviceData other = (DeviceData) o;
        return status == other.status && localOnline == other.localOnline && bleScan == other.bleScan
                && combleDeviceType == other.combleDeviceType && needUpdate == other.needUpdate
                && Objects.equals(iotId, other.iotId) && Objects.equals(nickName, other.nickName)
                && Objects.equals(deviceName, other.deviceName) && Objects.equals(roomId, other.roomId)
                && Objects.equals(propertyValues(), other.propertyValues());
    }

    @Override
    public int hashCode() {
        return Objects.hash(iotId, status, nickName);
    }

    private List<String> propertyValues() {
        List<String> values = new ArrayList<>();
        if (propertyList != null) {
            for (BaseDevicePropertyModel property : propertyList) {
                values.add(property.identifier + "=" + property.value + "@" + property.latestUpdateMillis);
            }
        }
        return values;
    }
}
