/*
 * Carries one device-service action between the scene pages as a Parcelable: the parent property
 * action's fields plus a map of service arguments. writeToParcel writes the parent's fields first
 * and the map last, and the Parcel constructor reads them back in that same order, so the two must
 * change together.
 */
package com.aliyun.iot.ilop.page.scene.data.scene;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

/**
 * A device service a scene calls ("action/device/invokeService"): identifier is the service, params its arguments.
 */
public class DeviceServiceAction extends DevicePropertyAction {
    public Map<String, Object> params;

    public DeviceServiceAction() {
        // A new action starts as propertyType 2, the service kind.
        propertyType = 2;
    }

    protected DeviceServiceAction(Parcel in) {
        super(in);
        params = in.readHashMap(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null map goes out as an empty HashMap, so a parcelled copy has empty params instead of
        // null.
        dest.writeMap(params == null ? new HashMap<String, Object>() : params);
    }

    public static final Creator<DeviceServiceAction> CREATOR = new Creator<DeviceServiceAction>() {
        @Override
        public DeviceServiceAction createFromParcel(Parcel in) {
            return new DeviceServiceAction(in);
        }

        @Override
        public DeviceServiceAction[] newArray(int size) {
            return new DeviceServiceAction[size];
        }
    };

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
