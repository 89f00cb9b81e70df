/*
 * Carries an outdoor temperature condition as a compare symbol and a value, both kept as text.
 * Both fields are parcelled after TCA's own fields.
 */
package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;

/**
 * The outdoor temperature at the home's place, as an automation's condition.
 */
public class AtmosphereTemperatureAction extends TCA {
    public String compareSymbol;
    /**
     * Kept as text; the condition adapter shows it unchanged after the symbol's text.
     */
    public String value;

    public AtmosphereTemperatureAction() {
    }

    /**
     * Reads in the same order writeToParcel writes: parent fields, compareSymbol, then value.
     * Reordering one side alone shifts every later read.
     */
    protected AtmosphereTemperatureAction(Parcel in) {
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
     * The Parcelable factory Android calls to rebuild instances from a Parcel.
     */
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
