/*
 * Carries one device's image, iotId, nick name, product key and device name. Instances are filled
 * by JSON conversion through the empty constructor, or rebuilt from an Android Parcel.
 * writeToParcel and the Parcel constructor share one field order.
 */
package com.aliyun.iot.modules.api.intelligence.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

public class DeviceSnippet extends BaseApiResponse implements Parcelable {

    public String image;

    public String iotId;

    public String nickName;

    public String productKey;

    public String deviceName;

    public DeviceSnippet() {
        //空的构造函数为了json转换
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getImage() {
        return image;
    }

    public String getIotId() {
        return iotId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProductKey() {
        return productKey;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, and it delegates to the Parcel
     * constructor below.
     */
    public static final Creator<DeviceSnippet> CREATOR = new Creator<DeviceSnippet>() {
        @Override
        public DeviceSnippet createFromParcel(Parcel source) {
            return new DeviceSnippet(source);
        }

        @Override
        public DeviceSnippet[] newArray(int size) {
            return new DeviceSnippet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, and the Parcel constructor reads them back in that
        // same order; adding or moving a field here needs the same change there.
        dest.writeString(image);
        dest.writeString(iotId);
        dest.writeString(nickName);
        dest.writeString(productKey);
        dest.writeString(deviceName);
    }

    public DeviceSnippet(Parcel in) {
        image = in.readString();
        iotId = in.readString();
        nickName = in.readString();
        productKey = in.readString();
        deviceName = in.readString();
    }
}
