package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;

/**
 * The outdoor temperature at the home's place, as an automation's condition.
 */
public class AtmosphereTemperatureAction extends TCA {
    public AtmosphereTemperatureAction() {
    }

    protected AtmosphereTemperatureAction(Parcel in) {
        super(in);
    }

    public static final Creator<AtmosphereTemperatureAction> CREATOR = new Creator<AtmosphereTemperatureAction>() {
        @Override
        public AtmosphereTemperatureAction createFromParcel(Parcel in) {
            return new AtmosphereTemperatureAction(in);
        }

        @Override
        public AtmosphereTemperatureAction[] newArray(int size) {
            return new AtmosphereTemperatureAction[size];
        }
    };
}
