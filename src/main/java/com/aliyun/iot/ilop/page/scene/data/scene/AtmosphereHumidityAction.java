package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;

/**
 * The outdoor humidity at the home's place, as an automation's condition.
 */
public class AtmosphereHumidityAction extends TCA {
    public AtmosphereHumidityAction() {
    }

    protected AtmosphereHumidityAction(Parcel in) {
        super(in);
    }

    public static final Creator<AtmosphereHumidityAction> CREATOR = new Creator<AtmosphereHumidityAction>() {
        @Override
        public AtmosphereHumidityAction createFromParcel(Parcel in) {
            return new AtmosphereHumidityAction(in);
        }

        @Override
        public AtmosphereHumidityAction[] newArray(int size) {
            return new AtmosphereHumidityAction[size];
        }
    };
}
