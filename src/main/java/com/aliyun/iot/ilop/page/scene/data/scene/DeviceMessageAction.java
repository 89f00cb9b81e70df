/*
 * Adds no fields to TCA, so parcelling writes and reads only TCA's own state through the inherited
 * writeToParcel.
 */
package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;

/**
 * A device notice the automation sends to the account.
 */
public class DeviceMessageAction extends TCA {
    public DeviceMessageAction() {
    }

    protected DeviceMessageAction(Parcel in) {
        super(in);
    }

    /**
     * Its own CREATOR makes a Parcel rebuild this type rather than a plain TCA.
     */
    public static final Creator<DeviceMessageAction> CREATOR = new Creator<DeviceMessageAction>() {
        @Override
        public DeviceMessageAction createFromParcel(Parcel in) {
            return new DeviceMessageAction(in);
        }

        @Override
        public DeviceMessageAction[] newArray(int size) {
            return new DeviceMessageAction[size];
        }
    };
}
