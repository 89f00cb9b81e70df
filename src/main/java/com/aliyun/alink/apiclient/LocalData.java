/*
 * Process-wide holder for device auth info and an auth token, both null until set. getInstance
 * returns the single instance created when the nested holder class is first loaded. Access is not
 * synchronized.
 */
package com.aliyun.alink.apiclient;

import com.aliyun.alink.apiclient.model.DeviceAuthInfo;

public class LocalData {

    public static class LocalDataHolder {
        public static final LocalData instance = new LocalData();

        public static LocalData getInstance() {
            return instance;
        }
    }

    public static LocalData getInstance() {
        return LocalDataHolder.getInstance();
    }

    public DeviceAuthInfo deviceData = null;
    public String authToken = null;

    public String getAuthToken() {
        return authToken;
    }

    public DeviceAuthInfo getDeviceData() {
        return deviceData;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setDeviceData(DeviceAuthInfo deviceData) {
        this.deviceData = deviceData;
    }

    /**
     * The constructor is public, so new LocalData() creates a separate object that getInstance
     * never returns.
     */
    public LocalData() {
    }
}
