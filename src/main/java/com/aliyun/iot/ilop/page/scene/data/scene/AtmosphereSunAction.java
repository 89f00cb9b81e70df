/*
 * Carries a sunrise or sunset trigger as a compare symbol and a value, both kept as text and
 * parcelled after TCA's own fields.
 */
package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;

/**
 * Sunrise or sunset at the home's place, as an automation's trigger.
 */
public class AtmosphereSunAction extends TCA {
    public String compareSymbol;
    /**
     * The condition adapter shows exactly "sunrise" as sunrise and any other value as sunset.
     */
    public String value;

    public AtmosphereSunAction() {
    }

    /**
     * Reads in the order writeToParcel writes: parent fields, compareSymbol, then value.
     */
    protected AtmosphereSunAction(Parcel in) {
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
    public static final Creator<AtmosphereSunAction> CREATOR = new Creator<AtmosphereSunAction>() {
        @Override
        public AtmosphereSunAction createFromParcel(Parcel in) {
            return new AtmosphereSunAction(in);
        }

        @Override
        public AtmosphereSunAction[] newArray(int size) {
            return new AtmosphereSunAction[size];
        }
    };
}
