/*
 * Wraps a java.util.UUID so it can travel in a Parcel as two longs, most significant half first.
 * Its static fromString and its CREATOR produce the platform android.os.ParcelUuid rather than
 * this class, while writeToParcel, hashCode and toString work on the wrapped UUID.
 */
package com.aliyun.iot.breeze;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public final class ParcelUuid implements Parcelable {
    public final UUID mUuid;

    public ParcelUuid(UUID uuid) {
        mUuid = uuid;
    }

    public static android.os.ParcelUuid fromString(String uuid) {
        return new android.os.ParcelUuid(UUID.fromString(uuid));
    }

    /**
     * Get the underlying {@link UUID} for this ParcelUuid.
     * @return the underlying {@link UUID} for this ParcelUuid.
     */
    public UUID getUuid() {
        return mUuid;
    }

    public static final Creator<android.os.ParcelUuid> CREATOR
            = new Creator<android.os.ParcelUuid>() {

        @Override
        public android.os.ParcelUuid createFromParcel(Parcel in) {
            // Reads in the same order writeToParcel writes, most significant bits first; swapping
            // either side would scramble every UUID passed this way.
            long uuidMostSigBits = in.readLong();
            long uuidLeastSigBits = in.readLong();
            UUID uuid = new UUID(uuidMostSigBits, uuidLeastSigBits);
            return new android.os.ParcelUuid(uuid);
        }


        @Override
        public android.os.ParcelUuid[] newArray(int size) {
            return new android.os.ParcelUuid[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mUuid.getMostSignificantBits());
        out.writeLong(mUuid.getLeastSignificantBits());
    }

    @Override
    public int hashCode() {
        return mUuid.hashCode();
    }

    @Override
    public String toString() {
        return mUuid.toString();
    }
}
