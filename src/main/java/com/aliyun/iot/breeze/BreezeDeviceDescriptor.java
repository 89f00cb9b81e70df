/*
 * Wraps one scanned Bluetooth device with its signal strength and advertisement, and carries it
 * across process boundaries as a Parcelable. The parsed record either comes from the constructor
 * or is built lazily from the raw scan bytes the first time getBreezeScanRecord or toString asks
 * for it. After that it is cached in mBreezeRecord.
 */
package com.aliyun.iot.breeze;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BreezeDeviceDescriptor implements Parcelable {
    public BluetoothDevice mDevice;
    public int mRssi;
    public byte[] mScanRecord;
    public BreezeScanRecord mBreezeRecord;

    public BreezeDeviceDescriptor(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mDevice = device;
        mRssi = rssi;
        mScanRecord = scanRecord;
    }

    public BreezeDeviceDescriptor(BluetoothDevice device, int rssi, BreezeScanRecord breezeScanRecord) {
        mRssi = rssi;
        mDevice = device;
        mBreezeRecord = breezeScanRecord;
    }

    /**
     * Parses mScanRecord through BreezeScanner only while no record is cached. A null parse result
     * is not cached, so a later call tries again. A descriptor built with a non-null record never
     * parses raw bytes.
     */
    private BreezeScanRecord calculateScanRecord() {
        if (mBreezeRecord == null) {
            mBreezeRecord = BreezeScanner.fromScanRecord(mScanRecord);
        }

        return mBreezeRecord;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    public BreezeScanRecord getBreezeScanRecord() {
        calculateScanRecord();
        return mBreezeRecord;
    }

    public int getRssi() {
        return mRssi;
    }

    public byte[] getScanRecord() {
        return mScanRecord;
    }

    @Override
    public String toString() {
        calculateScanRecord();
        return "rssi:" + mRssi + " scanrecord:" + mBreezeRecord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads these four fields in exactly this order, so both must change
     * together. A record not yet parsed is written as null and is parsed lazily on the receiving
     * side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRssi);
        dest.writeByteArray(mScanRecord);
        dest.writeParcelable(mDevice, flags);
        dest.writeParcelable(mBreezeRecord, flags);
    }

    public BreezeDeviceDescriptor(Parcel in) {
        mRssi = in.readInt();
        mScanRecord = in.createByteArray();
        mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mBreezeRecord = in.readParcelable(BreezeScanRecord.class.getClassLoader());
    }

    public static final Creator<BreezeDeviceDescriptor> CREATOR = new Creator<BreezeDeviceDescriptor>() {
        @Override
        public BreezeDeviceDescriptor createFromParcel(Parcel source) {
            return new BreezeDeviceDescriptor(source);
        }

        @Override
        public BreezeDeviceDescriptor[] newArray(int size) {
            return new BreezeDeviceDescriptor[size];
        }
    };
}
