package com.aliyun.iot.ilop.page.device.countdown;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * One countdown of a device: the property it switches (identifier, name, type and the values it can take,
 * specs), the value it sets when it runs out (powerSwitch), whether it runs, its length in seconds and
 * when it was set. On the device it is one entry of the CountDownList property's Contents:
 * identifier-isRunning-timeLeft-powerSwitch-timestamp.
 */
public class CountDown implements Parcelable {
    public String identifier;
    public String name;
    public String type;
    public SparseArray<String> specs = new SparseArray<>();
    public int isRunning = 0;
    public int timeLeft = 0;
    public String timestamp;
    public int powerSwitch = 0;

    public CountDown() {
    }

    protected CountDown(Parcel in) {
        identifier = in.readString();
        name = in.readString();
        type = in.readString();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            specs.put(in.readInt(), in.readString());
        }
        isRunning = in.readInt();
        timeLeft = in.readInt();
        timestamp = in.readString();
        powerSwitch = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(type);
        int size = specs == null ? 0 : specs.size();
        dest.writeInt(size);
        for (int i = 0; i < size; i++) {
            dest.writeInt(specs.keyAt(i));
            dest.writeString(specs.valueAt(i));
        }
        dest.writeInt(isRunning);
        dest.writeInt(timeLeft);
        dest.writeString(timestamp);
        dest.writeInt(powerSwitch);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CountDown> CREATOR = new Creator<CountDown>() {
        @Override
        public CountDown createFromParcel(Parcel in) {
            return new CountDown(in);
        }

        @Override
        public CountDown[] newArray(int size) {
            return new CountDown[size];
        }
    };

    public CountDown copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new CountDown(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The same setting: running or not, the same length and the same value to set.
     */
    public boolean attributeEquals(CountDown other) {
        return other != null && isRunning == other.isRunning && timeLeft == other.timeLeft && powerSwitch == other.powerSwitch;
    }

    /**
     * Its entry in the CountDownList property's Contents.
     */
    public String toContentStr() {
        return identifier + "-" + isRunning + "-" + timeLeft + "-" + powerSwitch + "-" + timestamp;
    }

    /**
     * An entry of Contents; null when it is not five parts.
     */
    public static CountDown parseContent(String content) {
        if (content == null) {
            return null;
        }
        String[] parts = content.split("-");
        if (parts.length != 5) {
            return null;
        }
        try {
            CountDown countDown = new CountDown();
            countDown.identifier = parts[0];
            countDown.isRunning = Integer.parseInt(parts[1]);
            countDown.timeLeft = Integer.parseInt(parts[2]);
            countDown.powerSwitch = Integer.parseInt(parts[3]);
            countDown.timestamp = parts[4];
            return countDown;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The seconds left now: a running countdown counts from when it was set.
     */
    public int currentTimeLeft() {
        if (isRunning != 1) {
            return timeLeft;
        }
        long setAt;
        try {
            setAt = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return timeLeft;
        }
        long passed = (System.currentTimeMillis() - setAt) / 1000;
        return (int) Math.max(0, timeLeft - passed);
    }

    /**
     * The name of the value it sets when it runs out.
     */
    public String currentSwitch() {
        String value = specs == null ? null : specs.get(powerSwitch);
        return value != null ? value : String.valueOf(powerSwitch);
    }
}
