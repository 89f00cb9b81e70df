/*
 * Holds the cron of an automation's time-period condition and carries it between the scene pages
 * as a Parcelable. The TCA fields go first and the cron last, and the Parcel constructor reads
 * them back in that same order.
 */
package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;

/**
 * The time of day an automation's condition allows: cron "m-m h-h * * days" (Util.timeRangeToCron).
 */
public class TimePeriodAction extends TCA {
    public String cron;

    public TimePeriodAction() {
    }

    protected TimePeriodAction(Parcel in) {
        super(in);
        cron = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(cron);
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
