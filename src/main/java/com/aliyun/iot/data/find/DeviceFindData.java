/*
 * Describes one discovered or added device and can travel through Android Parcels as well as Java
 * serialization. writeToParcel and the Parcel constructor handle the same fields in the same
 * order. Other fields, such as categoryKey, devType, pageUrl, resetFlag, the bind and Wi-Fi flags
 * and the extra-info map, come back at their defaults after a parcel round trip. dataEquals and
 * equals decide whether two records are the same device by trying several identifier pairings in
 * turn, and return true on the first one that matches. hashCode is constant so that hash-based
 * collections stay consistent with that loose equality.
 */
package com.aliyun.iot.data.find;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DeviceFindData implements Serializable, Parcelable {

    public static final String NEED_BIND = "need_bind";
    public static final String NEED_CONNECT = "need_connect";

    /**
     * Rebuilds instances through the Parcel constructor, so it depends on the same field order as
     * writeToParcel.
     */
    public static final Creator<DeviceFindData> CREATOR = new Creator<DeviceFindData>() {
        @Override
        public DeviceFindData createFromParcel(Parcel in) {
            return new DeviceFindData(in);
        }

        @Override
        public DeviceFindData[] newArray(int size) {
            return new DeviceFindData[size];
        }
    };


    public String id;
    /**
     * 另一种id
     */
    public String deviceId;
    /**
     * 另一种id
     */
    public String productId;
    public String productKey;
    public String productName;
    public String deviceName;
    public String mac;
    /**
     * 设备类型
     */
    public int type;
    public int netType;
    public String deviceStatus;
    public String token;
    public String modelType;
    public String desc;
    public String addr;
    public String deviceModelJson;
    /**
     * 阿里云内部标识
     */
    public String iotId;
    /**
     * 子设备地址
     */
    public String subDeviceId;
    /**
     * Carried through Parcels with writeInt and readInt.
     */
    public int port;
    public boolean isLocal;
    public String addDeviceFrom;
    public String image;
    public String regIotId;
    public String categoryKey;

    public String devType;

    public String pageUrl;
    public boolean resetFlag;

    /**
     * 是否已绑定该设备
     */
    public boolean isBindSuccess = false;


    /**
     * Not parcelled, so it is false again in a copy rebuilt from a Parcel.
     */
    public boolean isWiFiSuccess = false;


    /**
     * Raw map created lazily by setExtraDeviceInfo. It is not parcelled.
     */
    public Map extraDeviceInfo = null;

    public static Parcelable.Creator<DeviceFindData> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the reads in the Parcel constructor exactly. deviceId
        // goes last even though it is declared second, and the boolean goes in as one byte, 1 or
        // 0.
        dest.writeString(this.id);
        dest.writeString(this.productId);
        dest.writeString(this.productKey);
        dest.writeString(this.productName);
        dest.writeString(this.deviceName);
        dest.writeString(this.mac);
        dest.writeInt(this.type);
        dest.writeInt(this.netType);
        dest.writeString(this.deviceStatus);
        dest.writeString(this.token);
        dest.writeString(this.modelType);
        dest.writeString(this.desc);
        dest.writeString(this.addr);
        dest.writeString(this.deviceModelJson);
        dest.writeString(this.iotId);
        dest.writeString(this.subDeviceId);
        dest.writeInt(this.port);
        dest.writeByte(this.isLocal ? (byte) 1 : (byte) 0);
        dest.writeString(this.addDeviceFrom);
        dest.writeString(this.image);
        dest.writeString(this.regIotId);
        dest.writeString(this.deviceId);
    }

    public DeviceFindData() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Adding a field means inserting it at the
     * same position in both methods.
     */
    public DeviceFindData(Parcel in) {
        this.id = in.readString();
        this.productId = in.readString();
        this.productKey = in.readString();
        this.productName = in.readString();
        this.deviceName = in.readString();
        this.mac = in.readString();
        this.type = in.readInt();
        this.netType = in.readInt();
        this.deviceStatus = in.readString();
        this.token = in.readString();
        this.modelType = in.readString();
        this.desc = in.readString();
        this.addr = in.readString();
        this.deviceModelJson = in.readString();
        this.iotId = in.readString();
        this.subDeviceId = in.readString();
        this.port = in.readInt();
        // Any nonzero byte reads back as true; writeToParcel only ever writes 1 or 0.
        this.isLocal = in.readByte() != 0;
        this.addDeviceFrom = in.readString();
        this.image = in.readString();
        this.regIotId = in.readString();
        this.deviceId = in.readString();
    }


    /**
     * A null or empty left operand is never equal, so two records that both lack a field never
     * match on it. A null right operand gives false through String.equals.
     */
    private boolean isEqualString(String lt, String rt) {
        if (TextUtils.isEmpty(lt)) {
            return false;
        }
        return lt.equals(rt);
    }


    /**
     * Same rule as isEqualString, but the comparison ignores case, which is used for MAC strings
     * written in either case.
     */
    private boolean isEqualStringIgnoreCase(String lt, String rt) {
        if (TextUtils.isEmpty(lt)) {
            return false;
        }
        return lt.equalsIgnoreCase(rt);
    }

    /**
     * 判断两个对象是否为同一设备，也可用于去重
     */
    public boolean dataEquals(DeviceFindData deviceFindData) {
        // Each rule below is tried in turn and the first match wins. Unlike equals, no rule here
        // compares type. For example, productKey "pk1" on both sides with macs "AA:BB:CC:DD:EE:FF"
        // and "aa:bb:cc:dd:ee:ff" fails the first two rules and matches on the third.
        if (isEqualString(deviceFindData.productKey, this.productKey)
                && isEqualString(deviceFindData.deviceName, this.deviceName)) {
            return true;
        }

        if (isEqualString(deviceFindData.productKey, this.productKey)
                && isEqualString(deviceFindData.id, this.id)) {
            return true;
        }

        if (isEqualString(deviceFindData.productKey, this.productKey)
                && isEqualStringIgnoreCase(deviceFindData.mac, this.mac)) {
            return true;
        }

        if (isEqualStringIgnoreCase(deviceFindData.mac, this.mac)
                && isEqualString(deviceFindData.modelType, this.modelType)) {
            return true;
        }

        // This pairing runs one way only: the argument's productId against this modelType, and the
        // argument's id against this mac. The reverse pairing is not tried here.
        if (isEqualString(deviceFindData.productId, this.modelType)
                && isEqualString(deviceFindData.id, this.mac)) {
            return true;
        }


        // mac 末 6 位与对方 id 相同
        if (!TextUtils.isEmpty(this.modelType) && isEqualString(deviceFindData.productKey, this.productKey)
                && !TextUtils.isEmpty(this.mac) && this.mac.length() > 6 && isEqualString(this.mac.substring(this.mac.length() - 6), deviceFindData.id)) {
            ALog.d("--DeviceFindData--", "本地对象是tmp model type");
            return true;
        }

        // Mirror of the previous rule with the roles swapped: the argument supplies modelType and
        // mac, and this record supplies the id.
        if (!TextUtils.isEmpty(deviceFindData.modelType) && isEqualString(deviceFindData.productKey, this.productKey)
                && !TextUtils.isEmpty(deviceFindData.mac) && deviceFindData.mac.length() > 6 && isEqualString(deviceFindData.mac.substring(deviceFindData.mac.length() - 6), this.id)) {
            ALog.d("--DeviceFindData--", "传进来的对象是tmp model type");
            return true;
        }

        return false;
    }


    @Override
    public boolean equals(Object o) {
        // Also covers null, since instanceof is false for null.
        if (!(o instanceof DeviceFindData)) {
            return false;
        }

        DeviceFindData deviceFindData = (DeviceFindData) o;

        // Runs before the type check. If either side has a modelType and the macs match ignoring
        // case, the records are equal even when their types differ.
        if (!(TextUtils.isEmpty(deviceFindData.modelType) && TextUtils.isEmpty(this.modelType))
                && !TextUtils.isEmpty(this.mac)
                && this.mac.equalsIgnoreCase(deviceFindData.mac)) {
            ALog.d("DeviceFindData", "same device from tmp and other");
            return true;
        }

        {
            // Past the mac shortcut, records of different types are never equal.
            if (deviceFindData.type != this.type) {
                return false;
            }
        }
        if (isEqualString(deviceFindData.productKey, this.productKey)
                && isEqualString(deviceFindData.deviceName, this.deviceName)) {
            return true;
        }

        if (isEqualString(deviceFindData.productKey, this.productKey)
                && isEqualString(deviceFindData.id, this.id)) {
            return true;
        }

        // There is no productKey-plus-mac rule here as in dataEquals. A mac match needs modelType
        // equality instead, and modelType must be non-empty on the argument.
        if (isEqualStringIgnoreCase(deviceFindData.mac, this.mac)
                && isEqualString(deviceFindData.modelType, this.modelType)) {
            return true;
        }

        if (isEqualString(deviceFindData.productId, this.modelType)
                && isEqualString(deviceFindData.id, this.mac)) {
            return true;
        }

        // Reverse of the previous pairing, so a match on productId against modelType and id
        // against mac is found whichever record is the receiver.
        if (isEqualString(this.productId, deviceFindData.modelType)
                && isEqualString(this.id, deviceFindData.mac)) {
            return true;
        }


        // mac 末 6 位与对方 id 相同
        if (!TextUtils.isEmpty(this.modelType) && isEqualString(deviceFindData.productKey, this.productKey)
                && !TextUtils.isEmpty(this.mac) && this.mac.length() > 6 && isEqualString(this.mac.substring(this.mac.length() - 6), deviceFindData.id)) {
            ALog.d("--DeviceFindData--", "本地对象是tmp model type");
            return true;
        }

        if (!TextUtils.isEmpty(deviceFindData.modelType) && isEqualString(deviceFindData.productKey, this.productKey)
                && !TextUtils.isEmpty(deviceFindData.mac) && deviceFindData.mac.length() > 6 && isEqualString(deviceFindData.mac.substring(deviceFindData.mac.length() - 6), this.id)) {
            ALog.d("--DeviceFindData--", "传进来的对象是tmp model type");
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Equal devices may share no single field, so every instance gets the same hash.
        return 0;
    }

    @Override
    public String toString() {
        // Includes only some fields; productId, deviceId, image, categoryKey and the bind, Wi-Fi
        // and reset flags are left out.
        return "DeviceFindData{" +
                "id='" + id + '\'' +
                ", productKey='" + productKey + '\'' +
                ", productName='" + productName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", mac='" + mac + '\'' +
                ", type='" + type + '\'' +
                ", netType=" + netType +
                ", deviceStatus='" + deviceStatus + '\'' +
                ", token='" + token + '\'' +
                ", modelType='" + modelType + '\'' +
                ", desc='" + desc + '\'' +
                ", addr='" + addr + '\'' +
                ", deviceModelJson='" + deviceModelJson + '\'' +
                ", iotId='" + iotId + '\'' +
                ", regIotId='" + regIotId + '\'' +
                ", subDeviceId='" + subDeviceId + '\'' +
                ", port=" + port +
                ", isLocal=" + isLocal +
                '}';
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isBindSuccess() {
        return isBindSuccess;
    }


    public boolean isLocal() {
        return isLocal;
    }

    public String getAddr() {
        return addr;
    }

    public String getDesc() {
        return desc;
    }

    public int getNetType() {
        return netType;
    }

    public String getDeviceModelJson() {
        return deviceModelJson;
    }

    public String getMac() {
        return mac;
    }

    public String getToken() {
        return token;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public String getModelType() {
        return modelType;
    }

    public String getIotId() {
        return iotId;
    }

    public String getRegIotId() {
        return regIotId;
    }

    public String getSubDeviceId() {
        return subDeviceId;
    }

    public int getPort() {
        return port;
    }

    public String getProductName() {
        return productName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDevType() {
        return devType;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setBindSuccess(boolean bindSuccess) {
        isBindSuccess = bindSuccess;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setType(int type) {
        this.type = type;
    }


    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setDeviceModelJson(String deviceModelJson) {
        this.deviceModelJson = deviceModelJson;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setSubDeviceId(String subDeviceId) {
        this.subDeviceId = subDeviceId;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isWiFiSuccess() {
        return isWiFiSuccess;
    }

    public void setWiFiSuccess(boolean wiFiSuccess) {
        isWiFiSuccess = wiFiSuccess;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public String getAddDeviceFrom() {
        return addDeviceFrom;
    }

    public void setAddDeviceFrom(String addDeviceFrom) {
        this.addDeviceFrom = addDeviceFrom;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    // 记录添加结果附带参数
    public void setExtraDeviceInfo(String key, Object value) {
        // Creates the map on the first call, so reads before any set see null.
        if (extraDeviceInfo == null) {
            extraDeviceInfo = new HashMap();
        }
        extraDeviceInfo.put(key, value);
    }

    public Object getExtraDeviceInfo(String key) {
        // An empty or null key returns null, even if setExtraDeviceInfo stored a value under that
        // key.
        if (extraDeviceInfo != null && !TextUtils.isEmpty(key)) {
            return extraDeviceInfo.get(key);
        }
        return null;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public boolean merged() {
        // True only for type 0 with netType 3 or 7, the codes that DeviceData.getNetTypeString
        // maps to NET_WIFI and NET_ETHERNET.
        return (getType() == 0 && (getNetType() == 3 || getNetType() == 7));
    }

    public void setRegIotId(String regIotId) {
        this.regIotId = regIotId;
    }


    public void setResetFlag(boolean resetFlag) {
        // Not parcelled, so a copy rebuilt from a Parcel starts with false.
        this.resetFlag = resetFlag;
    }

    public boolean isResetFlag() {
        return resetFlag;
    }
}
