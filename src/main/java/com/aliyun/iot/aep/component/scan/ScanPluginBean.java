package com.aliyun.iot.aep.component.scan;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names one scan plugin (registered with ScanManager) that a scan page should hand its result to.
 * Pages receive a list of these as the "pluginNameList" extra.
 */
public class ScanPluginBean implements Parcelable {

    public String pluginName;

    public ScanPluginBean(String pluginName) {
        this.pluginName = pluginName;
    }

    protected ScanPluginBean(Parcel in) {
        pluginName = in.readString();
    }

    public String getPluginName() {
        return pluginName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pluginName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScanPluginBean> CREATOR = new Creator<ScanPluginBean>() {
        @Override
        public ScanPluginBean createFromParcel(Parcel in) {
            return new ScanPluginBean(in);
        }

        @Override
        public ScanPluginBean[] newArray(int size) {
            return new ScanPluginBean[size];
        }
    };
}
