package com.aliyun.alink.sdk.alirn;

import android.os.Bundle;

import com.aliyun.alink.alirn.launch.LaunchOptionsFactory;

/**
 * Used while the host sets no factory: the page starts with only the options the container adds.
 */
public class DefaultLaunchOptionsFactory implements LaunchOptionsFactory {
    @Override
    public Bundle create() {
        return new Bundle();
    }
}
