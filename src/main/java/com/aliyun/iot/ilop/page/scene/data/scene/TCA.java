package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One trigger, condition or action of a scene (TCA), as the scene pages pass it between them
 * (Parcelable under "TCA_DATA_KEY"): the cloud's uri for its kind (e.g. "action/device/setProperty"),
 * its status ("1" usable, "0" service gone, "2" disabled) and the seconds an action waits before it runs.
 */
public class TCA implements Parcelable {
    public String uri;
    public String status = "1";
    public int delayedExecutionSeconds;

    public TCA() {
    }

    protected TCA(Parcel in) {
        uri = in.readString();
        status = in.readString();
        delayedExecutionSeconds = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(status);
        dest.writeInt(delayedExecutionSeconds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TCA> CREATOR = new Creator<TCA>() {
        @Override
        public TCA createFromParcel(Parcel in) {
            return new TCA(in);
        }

        @Override
        public TCA[] newArray(int size) {
            return new TCA[size];
        }
    };

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getDelayedExecutionSeconds() {
        return delayedExecutionSeconds;
    }

    public void setDelayedExecutionSeconds(int delayedExecutionSeconds) {
        this.delayedExecutionSeconds = delayedExecutionSeconds;
    }
}
