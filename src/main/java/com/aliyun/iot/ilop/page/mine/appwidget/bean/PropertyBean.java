/*
 * Describes one bool switch property of a device: its name, type, identifiers, on/off state and
 * whether a widget has added it. JSONConverter.getPropertyBeans creates these beans, and
 * AppWidgetDevice keeps them in switchList and parcels them with writeTypedList. The class does
 * not override equals or hashCode, so lists of these beans compare element by element by object
 * identity.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PropertyBean implements Parcelable {
    public String iotId;
    /**
     * 开关状态
     */
    public boolean check;
    /**
     * 属性名称
     */
    public String propertyName;
    /**
     * 属性类型
     */
    public String dataType;
    public String productKey;
    /**
     * 属性的Key
     */
    public String propertyId;
    /**
     * 属性的 标识符
     */
    public String propertyIdentifier;

    /**
     * 是否已被小组件添加
     */
    public boolean isAddedComponent;

    public PropertyBean() {
        // 无参构造器
    }

    /**
     * 返回拷贝对象
     *
     * @return 对象
     */
    public PropertyBean copy() {
        // Returns a new bean with all eight fields copied. All fields are strings or booleans, so
        // changing the copy's check or added flag leaves the original alone, unlike
        // AppWidgetDevice.copy(), which shares the same beans.
        PropertyBean p = new PropertyBean();
        p.setCheck(isCheck());
        p.setIsAddedComponent(isAddedComponent());
        p.setPropertyName(propertyName);
        p.setPropertyId(propertyId);
        p.setPropertyIdentifier(propertyIdentifier);
        p.setDataType(dataType);
        p.setProductKey(productKey);
        p.setIotId(iotId);
        return p;
    }

    public String getDataType() {
        return dataType;
    }

    public String getIotId() {
        return iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public String getPropertyIdentifier() {
        return propertyIdentifier;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public boolean isAddedComponent() {
        return isAddedComponent;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setIsAddedComponent(boolean addedComponent) {
        isAddedComponent = addedComponent;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    public void setPropertyIdentifier(String propertyIdentifier) {
        this.propertyIdentifier = propertyIdentifier;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    @Override
    public String toString() {
        return "PropertyBean{" +
                "iotId='" + iotId + '\'' +
                ", check=" + check +
                ", isAddedComponent=" + isAddedComponent +
                ", propertyName='" + propertyName + '\'' +
                ", dataType='" + dataType + '\'' +
                ", productKey='" + productKey + '\'' +
                ", propertyId='" + propertyId + '\'' +
                ", propertyIdentifier='" + propertyIdentifier + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, including the two booleans
        // written as bytes.
        dest.writeString(this.iotId);
        dest.writeByte(this.check ? (byte) 1 : (byte) 0);
        dest.writeString(this.propertyName);
        dest.writeString(this.dataType);
        dest.writeString(this.productKey);
        dest.writeString(this.propertyId);
        dest.writeString(this.propertyIdentifier);
        dest.writeByte(this.isAddedComponent ? (byte) 1 : (byte) 0);
    }

    public PropertyBean(Parcel in) {
        this.iotId = in.readString();
        this.check = in.readByte() != 0;
        this.propertyName = in.readString();
        this.dataType = in.readString();
        this.productKey = in.readString();
        this.propertyId = in.readString();
        this.propertyIdentifier = in.readString();
        this.isAddedComponent = in.readByte() != 0;
    }

    public static final Creator<PropertyBean> CREATOR = new Creator<PropertyBean>() {
        @Override
        public PropertyBean createFromParcel(Parcel source) {
            return new PropertyBean(source);
        }

        @Override
        public PropertyBean[] newArray(int size) {
            return new PropertyBean[size];
        }
    };
}
