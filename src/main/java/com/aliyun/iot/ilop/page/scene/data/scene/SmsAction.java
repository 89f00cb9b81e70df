/*
 * Holds the text of a message action and carries it between the scene pages as a Parcelable,
 * writing the TCA fields first and the message last; the Parcel constructor must read them in that
 * order.
 */
package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;

/**
 * A message the automation sends to the account.
 */
public class SmsAction extends TCA {
    public String message;

    public SmsAction() {
    }

    protected SmsAction(Parcel in) {
        super(in);
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(message);
    }

    public static final Creator<SmsAction> CREATOR = new Creator<SmsAction>() {
        @Override
        public SmsAction createFromParcel(Parcel in) {
            return new SmsAction(in);
        }

        @Override
        public SmsAction[] newArray(int size) {
            return new SmsAction[size];
        }
    };
}
