/*
 * Wraps an ErrorBean together with sign, signSecretType and a time value, and can be passed
 * through an Android Parcel.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceErrorBean implements Parcelable {
    public ErrorBean error;
    public String sign;
    public int signSecretType;
    // 上报的时间戳
    public long time;

    /**
     * time is not set here and stays 0 until setTime is called.
     */
    public DeviceErrorBean(ErrorBean error, String sign, int signSecretType) {
        this.error = error;
        this.sign = sign;
        this.signSecretType = signSecretType;
    }

    public ErrorBean getError() {
        return error;
    }

    public void setError(ErrorBean error) {
        this.error = error;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getSignSecretType() {
        return signSecretType;
    }

    public void setSignSecretType(int signSecretType) {
        this.signSecretType = signSecretType;
    }


    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is time, sign, signSecretType. The Parcel constructor must read in the same
        // order, so a new field goes into both at the same position.
        dest.writeLong(time);
        dest.writeString(this.sign);
        dest.writeInt(this.signSecretType);
    }

    public DeviceErrorBean(Parcel in) {
        time = in.readLong();
        this.sign = in.readString();
        this.signSecretType = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<DeviceErrorBean> CREATOR = new Creator<DeviceErrorBean>() {
        @Override
        public DeviceErrorBean createFromParcel(Parcel in) {
            return new DeviceErrorBean(in);
        }

        @Override
        public DeviceErrorBean[] newArray(int size) {
            return new DeviceErrorBean[size];
        }
    };
}
