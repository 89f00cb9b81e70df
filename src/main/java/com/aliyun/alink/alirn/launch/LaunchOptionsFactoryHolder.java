/*
 * Holds an optionally injected LaunchOptionsFactory and falls back to a
 * DefaultLaunchOptionsFactory when none has been set.
 */
package com.aliyun.alink.alirn.launch;

import com.aliyun.alink.sdk.alirn.DefaultLaunchOptionsFactory;

public class LaunchOptionsFactoryHolder {
    public LaunchOptionsFactory launchOptionsFactory;

    public LaunchOptionsFactoryHolder() {
    }

    public LaunchOptionsFactory getLaunchOptionsFactory() {
        // While the field is null, every call builds a new default factory that is never stored.
        return launchOptionsFactory == null ? new DefaultLaunchOptionsFactory() : launchOptionsFactory;
    }

    public void setLaunchOptionsFactory(LaunchOptionsFactory launchOptionsFactory) {
        this.launchOptionsFactory = launchOptionsFactory;
    }
}
