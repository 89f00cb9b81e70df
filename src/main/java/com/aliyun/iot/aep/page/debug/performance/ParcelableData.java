/*
 * Parcelable copy of a DeviceData that lets a device list travel in an Intent extra from
 * MonitorActivity to MonitorService. One constructor copies every field from a DeviceData.
 * writeToParcel and the Parcel constructor, used by CREATOR, handle the same eleven fields: nine
 * strings, then owned and status. The read order must match the write order exactly, because a
 * Parcel stores values by position, not by name.
 */
package com.aliyun.iot.aep.page.debug.performance;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableData implements Parcelable {

    /**
     * The copied values are independent of the source record, so calling DeviceData setters later
     * does not change this copy.
     */
    public ParcelableData(DeviceData data) {
        this.iotId = data.getIotId();
        this.deviceName = data.getDeviceName();
        this.productKey = data.getProductKey();
        this.productName = data.getProductName();
        this.nickName = data.getNickName();
        this.netType = data.getNetType();
        this.nodeType = data.getNodeType();
        this.thingType = data.getThingType();
        this.categoryImage = data.getCategoryImage();
        this.owned = data.getOwned();
        this.status = data.getStatus();
    }

    public String iotId;

    public String productKey;

    public String deviceName;

    public int owned;

    public String productName;

    public String nickName;

    public String netType;

    /**
     * MonitorService acts only on entries whose status is 1.
     */
    public int status;

    public String nodeType;

    public String thingType;

    public String categoryImage;

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIotId() {
        return iotId;
    }

    public String getNetType() {
        return netType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNodeType() {
        return nodeType;
    }

    public int getOwned() {
        return owned;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public int getStatus() {
        return status;
    }

    public String getThingType() {
        return thingType;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. Any field that is added or moved must be changed
        // identically in the Parcel constructor.
        dest.writeString(iotId);
        dest.writeString(deviceName);
        dest.writeString(productKey);
        dest.writeString(productName);
        dest.writeString(nickName);
        dest.writeString(netType);
        dest.writeString(nodeType);
        dest.writeString(thingType);
        dest.writeString(categoryImage);
        dest.writeInt(owned);
        dest.writeInt(status);
    }

    /**
     * Android uses this to unparcel; getParcelableArrayListExtra calls it to rebuild each element
     * of the device list.
     */
    public static final Creator<ParcelableData> CREATOR = new Creator<ParcelableData>() {
        @Override
        public ParcelableData createFromParcel(Parcel source) {
            return new ParcelableData(source);
        }

        @Override
        public ParcelableData[] newArray(int size) {
            return new ParcelableData[size];
        }
    };

    /**
     * Reads in the same order that writeToParcel writes. A mismatch would put values into the
     * wrong fields or misread the two ints.
     */
    public ParcelableData(Parcel dest) {
        this.iotId = dest.readString();
        this.deviceName = dest.readString();
        this.productKey = dest.readString();
        this.productName = dest.readString();
        this.nickName = dest.readString();
        this.netType = dest.readString();
        this.nodeType = dest.readString();
        this.thingType = dest.readString();
        this.categoryImage = dest.readString();
        this.owned = dest.readInt();
        this.status = dest.readInt();
    }

}
