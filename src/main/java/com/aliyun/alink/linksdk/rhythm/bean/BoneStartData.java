/*
 * Parcelable holder of a device iot id and three integer settings for a start request.
 * writeToParcel and the Parcel constructor must handle the fields in the same order (iotId,
 * frequencyNumber, channelStrategy, frequencyNotifyInterval); changing one side without the other
 * mixes up the values. CREATOR is what the framework uses to rebuild instances from a Parcel.
 */
package com.aliyun.alink.linksdk.rhythm.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BoneStartData implements Parcelable {

    public String iotId;
    public int frequencyNumber;
    public int channelStrategy;
    public int frequencyNotifyInterval;


    public int getChannelStrategy() {
        return channelStrategy;
    }

    public int getFrequencyNotifyInterval() {
        return frequencyNotifyInterval;
    }

    public int getFrequencyNumber() {
        return frequencyNumber;
    }

    public String getIotId() {
        return iotId;
    }

    public void setChannelStrategy(int channelStrategy) {
        this.channelStrategy = channelStrategy;
    }

    public void setFrequencyNotifyInterval(int frequencyNotifyInterval) {
        this.frequencyNotifyInterval = frequencyNotifyInterval;
    }

    public void setFrequencyNumber(int frequencyNumber) {
        this.frequencyNumber = frequencyNumber;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    @Override
    public int describeContents() {
        // The content holds no file descriptors, so no special flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.iotId);
        dest.writeInt(this.frequencyNumber);
        dest.writeInt(this.channelStrategy);
        dest.writeInt(this.frequencyNotifyInterval);
    }

    public BoneStartData() {
    }

    /**
     * A null iotId comes back as null, because writeString and readString carry nulls.
     */
    public BoneStartData(Parcel in) {
        this.iotId = in.readString();
        this.frequencyNumber = in.readInt();
        this.channelStrategy = in.readInt();
        this.frequencyNotifyInterval = in.readInt();
    }

    public static final Parcelable.Creator<BoneStartData> CREATOR = new Parcelable.Creator<BoneStartData>() {
        @Override
        public BoneStartData createFromParcel(Parcel source) {
            return new BoneStartData(source);
        }

        @Override
        public BoneStartData[] newArray(int size) {
            // The new array's slots are all null until filled.
            return new BoneStartData[size];
        }
    };
}
