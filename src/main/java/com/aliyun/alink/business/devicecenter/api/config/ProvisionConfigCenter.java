/*
 * A single shared holder for the provisioning settings. The field is volatile, so settings set on
 * one thread are seen by readers on another. Passing null restores the defaults, so
 * getProvisionConfiguration never returns null.
 */
package com.aliyun.alink.business.devicecenter.api.config;

/**
 * Holds the provisioning configuration that pages set before a device is provisioned.
 */
public class ProvisionConfigCenter {
    private static final ProvisionConfigCenter sInstance = new ProvisionConfigCenter();

    private volatile ProvisionConfigParams mParams = new ProvisionConfigParams();

    public static ProvisionConfigCenter getInstance() {
        return sInstance;
    }

    public void setProvisionConfiguration(ProvisionConfigParams params) {
        mParams = params == null ? new ProvisionConfigParams() : params;
    }

    public ProvisionConfigParams getProvisionConfiguration() {
        return mParams;
    }
}
