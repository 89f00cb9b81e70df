package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;

/**
 * A point in time that triggers an automation.
 */
public class TimeAction extends TCA {
    public TimeAction() {
    }

    protected TimeAction(Parcel in) {
        super(in);
    }

    public static final Creator<TimeAction> CREATOR = new Creator<TimeAction>() {
        @Override
        public TimeAction createFromParcel(Parcel in) {
            return new TimeAction(in);
        }

        @Override
        public TimeAction[] newArray(int size) {
            return new TimeAction[size];
        }
    };
}
