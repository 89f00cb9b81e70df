/*
 * Holds one device's identity, display data and switch-type properties for the app widget pages,
 * and passes it between Android components as a Parcelable. JSONConverter fills instances from
 * server JSON, and copy() makes a second device object from an existing one. equals and hashCode
 * decide sameness from identity, ownership, status and the switch list only. Each PropertyBean in
 * switchList is parceled through its own writeToParcel, so writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AppWidgetDevice implements Parcelable {
    public String iotId;
    public String deviceName;
    public String productKey;
    public String productName;
    public String nickName;
    public String netType;
    public String nodeType;
    public String thingType;
    public String categoryImage;
    /**
     * owned and status are plain ints that take part in equals and hashCode;
     * JSONConverter.getDeviceList sets status to 1 when the JSON has no status field.
     */
    public int owned;

    public int status;

    public String productImage;

    /**
     * Carried through copy() and parceling but left out of equals and hashCode, so toggling it
     * never changes a device's identity in hash-based collections.
     */
    public boolean add;

    /**
     * 开关型属性集合
     */
    public ArrayList<PropertyBean> switchList = new ArrayList<>();

    public AppWidgetDevice() {
    }

    /**
     * Returns a new device with every field carried over. setSwitchList builds a fresh ArrayList,
     * so adding or removing switches on the copy leaves the original's list alone. Both lists
     * still hold the same PropertyBean objects, though, so changing a switch's check state through
     * one device shows on the other.
     */
    public AppWidgetDevice copy() {
        AppWidgetDevice copyDevice = new AppWidgetDevice();
        copyDevice.setIotId(getIotId());
        copyDevice.setDeviceName(getDeviceName());
        copyDevice.setProductKey(getProductKey());
        copyDevice.setProductName(getProductName());
        copyDevice.setNickName(getNickName());
        copyDevice.setNetType(getNetType());
        copyDevice.setNodeType(getNodeType());
        copyDevice.setThingType(getThingType());
        copyDevice.setCategoryImage(getCategoryImage());
        copyDevice.setOwned(getOwned());
        copyDevice.setStatus(getStatus());
        copyDevice.setProductImage(getProductImage());
        copyDevice.setAdd(isAdd());
        copyDevice.setSwitchList(getSwitchList());
        return copyDevice;
    }


    /**
     * Compares owned, status, iotId, deviceName, productKey and the switch list, and ignores
     * names, images, types and the add flag. iotId and productKey are dereferenced directly, so
     * this object needs both non-null. deviceName goes through its getter, so null and "" compare
     * equal. PropertyBean does not override equals, so two switch lists match only when they hold
     * the same element objects in the same order. A copy() therefore equals its source, but two
     * devices parsed separately from identical JSON with any switches do not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppWidgetDevice)) {
            return false;
        }
        AppWidgetDevice that = (AppWidgetDevice) o;
        return getOwned() == that.getOwned() &&
                getStatus() == that.getStatus() &&
                getIotId().equals(that.getIotId()) &&
                getDeviceName().equals(that.getDeviceName()) &&
                getProductKey().equals(that.getProductKey()) &&
                Objects.equals(getSwitchList(), that.getSwitchList());
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getDeviceName() {

        // Null becomes "", so equals and other callers never see a null device name.
        return deviceName == null ? "" : deviceName;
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

    public String getProductImage() {
        return productImage;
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

    public ArrayList<PropertyBean> getSwitchList() {
        return switchList;
    }

    public String getThingType() {
        return thingType;
    }

    /**
     * Built from the same getters as equals, so equal devices always share a hash; the switch list
     * contributes the identity hashes of its elements.
     */
    @Override
    public int hashCode() {

        return Objects.hash(getIotId(), getDeviceName(), getProductKey(), getOwned(), getStatus(), getSwitchList());
    }

    public void setAdd(boolean add) {
        this.add = add;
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

    public void setProductImage(String productImage) {
        this.productImage = productImage;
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

    /**
     * Both overloads replace the list instead of refilling the old one, so the caller's list is
     * never aliased; a null argument throws from addAll. copy() reaches this ArrayList overload
     * because getSwitchList returns an ArrayList.
     */
    public void setSwitchList(ArrayList<PropertyBean> list) {
        switchList = new ArrayList<>();
        switchList.addAll(list);
    }

    public void setSwitchList(List<PropertyBean> list) {
        switchList = new ArrayList<>();
        switchList.addAll(list);
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public boolean isAdd() {
        return add;
    }

    @NonNull
    @Override
    public String toString() {
        return "pk='" + this.getProductKey();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.iotId);
        dest.writeString(this.deviceName);
        dest.writeString(this.productKey);
        dest.writeString(this.productName);
        dest.writeString(this.nickName);
        dest.writeString(this.netType);
        dest.writeString(this.nodeType);
        dest.writeString(this.thingType);
        dest.writeString(this.categoryImage);
        dest.writeInt(this.owned);
        dest.writeInt(this.status);
        dest.writeString(this.productImage);
        // Booleans cross the parcel as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (this.add ? 1 : 0));
        dest.writeTypedList(this.switchList);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; swapping any two reads would
     * shift every later value.
     */
    public AppWidgetDevice(Parcel in) {
        this.iotId = in.readString();
        this.deviceName = in.readString();
        this.productKey = in.readString();
        this.productName = in.readString();
        this.nickName = in.readString();
        this.netType = in.readString();
        this.nodeType = in.readString();
        this.thingType = in.readString();
        this.categoryImage = in.readString();
        this.owned = in.readInt();
        this.status = in.readInt();
        this.productImage = in.readString();
        this.add = in.readByte() != 0;
        this.switchList = in.createTypedArrayList(PropertyBean.CREATOR);
    }

    public static final Creator<AppWidgetDevice> CREATOR = new Creator<AppWidgetDevice>() {
        @Override
        public AppWidgetDevice createFromParcel(Parcel source) {
            return new AppWidgetDevice(source);
        }

        @Override
        public AppWidgetDevice[] newArray(int size) {
            return new AppWidgetDevice[size];
        }
    };
}
