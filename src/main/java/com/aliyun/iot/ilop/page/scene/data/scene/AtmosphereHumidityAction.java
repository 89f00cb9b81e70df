/*
 * Carries an outdoor humidity condition as a compare symbol and a value, both kept as text. Both
 * fields are parcelled after TCA's own fields.
 */
package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;

/**
 * The outdoor humidity at the home's place, as an automation's condition.
 */
public class AtmosphereHumidityAction extends TCA {
    public String compareSymbol;
    public String value;

    public AtmosphereHumidityAction() {
    }

    /**
     * Reads in the same order writeToParcel writes: the parent's fields, then compareSymbol, then
     * value. A change on one side needs the same change on the other.
     */
    protected AtmosphereHumidityAction(Parcel in) {
        super(in);
        compareSymbol = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(compareSymbol);
        dest.writeString(value);
    }

    /**
     * The Parcelable factory Android calls to rebuild instances through the protected Parcel
     * constructor.
     */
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
