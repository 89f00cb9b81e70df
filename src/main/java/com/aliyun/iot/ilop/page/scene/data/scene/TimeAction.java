package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;

/**
 * A point in time that triggers an automation: cron "m h * * days" (days 1 Monday .. 7 Sunday, "*" every day).
 */
public class TimeAction extends TCA {
    public String cron;

    public TimeAction() {
    }

    protected TimeAction(Parcel in) {
        super(in);
        cron = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(cron);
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
