/*
 * Wraps one IBHAContainerConfig supplied through the nested Builder. build() returns the instance
 * the builder filled, so getConfig yields null if setConfig was never called.
 */
package com.aliyun.sdk.lighter.context.adaptor;

import com.aliyun.sdk.lighter.protocol.IBHAContainerConfig;

public class BHAContainerConfigAdaptor {
    private IBHAContainerConfig config;

    public IBHAContainerConfig getConfig() {
        return config;
    }

    public static class Builder {
        private BHAContainerConfigAdaptor adaptor;

        public Builder() {
            adaptor = new BHAContainerConfigAdaptor();
        }

        public Builder setConfig(IBHAContainerConfig config) {
            adaptor.config = config;
            return this;
        }

        public BHAContainerConfigAdaptor build() {
            return adaptor;
        }
    }
}
