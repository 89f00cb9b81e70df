/*
 * Holds one device property, service or event reference: the device's identity, the property's
 * names, a compare symbol and a value. Every field is parcelled after TCA's own fields, in a fixed
 * order both directions share. Equality and hashing use only iotId, identifier and propertyType.
 * Two entries that differ only in value, symbol or display names therefore count as equal, so
 * List.contains and indexOf find either one.
 */
package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;
import android.text.TextUtils;

/**
 * A device property in a scene: as an action it sets the property to value, as a condition it
 * compares the property with value (compareSymbol "==", ">", "<", ...). propertyType 1 is a
 * property, 2 a service, 3 an event. Two are the same when they name the same property of the same device.
 */
public class DevicePropertyAction extends TCA {
    /**
     * One of the three fields equals and hashCode compare.
     */
    public String iotId;
    public String productKey;
    public String deviceName;
    public String nickName;
    public String imageUrl;
    /**
     * When non-empty the scene presenter sends this as the property name; otherwise it sends
     * identifier in its place.
     */
    public String propertyName;
    public String identifier;
    public String identifierName;
    /**
     * Starts at 1, a property; the Parcel constructor overwrites it with the parcelled value.
     */
    public int propertyType = 1;
    public String compareSymbol;
    public String value;
    /**
     * The scene presenter sends this as localizedCompareValueName.
     */
    public String valueDescription;
    public String eventCode;

    public DevicePropertyAction() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. The int propertyType sits between
     * identifierName and compareSymbol, so moving any field on one side alone shifts every later
     * read.
     */
    protected DevicePropertyAction(Parcel in) {
        super(in);
        iotId = in.readString();
        productKey = in.readString();
        deviceName = in.readString();
        nickName = in.readString();
        imageUrl = in.readString();
        propertyName = in.readString();
        identifier = in.readString();
        identifierName = in.readString();
        propertyType = in.readInt();
        compareSymbol = in.readString();
        value = in.readString();
        valueDescription = in.readString();
        eventCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(iotId);
        dest.writeString(productKey);
        dest.writeString(deviceName);
        dest.writeString(nickName);
        dest.writeString(imageUrl);
        dest.writeString(propertyName);
        dest.writeString(identifier);
        dest.writeString(identifierName);
        dest.writeInt(propertyType);
        dest.writeString(compareSymbol);
        dest.writeString(value);
        dest.writeString(valueDescription);
        dest.writeString(eventCode);
    }

    public static final Creator<DevicePropertyAction> CREATOR = new Creator<DevicePropertyAction>() {
        @Override
        public DevicePropertyAction createFromParcel(Parcel in) {
            return new DevicePropertyAction(in);
        }

        @Override
        public DevicePropertyAction[] newArray(int size) {
            return new DevicePropertyAction[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass instead of instanceof, so a subclass instance such as a service action never
        // equals a plain property action with the same ids.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DevicePropertyAction other = (DevicePropertyAction) o;
        // TextUtils.equals counts two nulls as equal, so two entries with no iotId and the same
        // identifier and type match.
        return TextUtils.equals(iotId, other.iotId) && TextUtils.equals(identifier, other.identifier) && propertyType == other.propertyType;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, so equal objects hash alike. A null
        // becomes "null", e.g. iotId null, identifier "power" and type 1 hash the text
        // "null/power/1".
        return (String.valueOf(iotId) + "/" + identifier + "/" + propertyType).hashCode();
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifierName() {
        return identifierName;
    }

    public void setIdentifierName(String identifierName) {
        this.identifierName = identifierName;
    }

    public int getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(int propertyType) {
        this.propertyType = propertyType;
    }

    public String getCompareSymbol() {
        return compareSymbol;
    }

    public void setCompareSymbol(String compareSymbol) {
        this.compareSymbol = compareSymbol;
    }

    /**
     * Kept as text; the scene presenter converts it with typedValue when it saves.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueDescription() {
        return valueDescription;
    }

    public void setValueDescription(String valueDescription) {
        this.valueDescription = valueDescription;
    }

    public String getEventCode() {
        return eventCode;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }
}
