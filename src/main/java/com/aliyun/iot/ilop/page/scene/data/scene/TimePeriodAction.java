package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;

/**
 * The time of day an automation's condition allows.
 */
public class TimePeriodAction extends TCA {
    public TimePeriodAction() {
    }

    protected TimePeriodAction(Parcel in) {
        super(in);
    }

    public static final Creator<TimePeriodAction> CREATOR = new Creator<TimePeriodAction>() {
        @Override
        public TimePeriodAction createFromParcel(Parcel in) {
            return new TimePeriodAction(in);
        }

        @Override
        public TimePeriodAction[] newArray(int size) {
            return new TimePeriodAction[size];
        }
    };
}
