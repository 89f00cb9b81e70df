/*
 * Base for strategies that map a plugin or resource url to a Result, with code 404 signalling a
 * miss.
 */
package com.aliyun.iot.aep.component.bundlemanager;

import com.aliyun.iot.aep.component.bundlemanager.bean.Result;

public abstract class BundleResolver {

    public BundleComponents manager;

    public BundleResolver(BundleComponents manager) {
        this.manager = manager;
    }

    public abstract Result resolve(String pluginUrl);

}
