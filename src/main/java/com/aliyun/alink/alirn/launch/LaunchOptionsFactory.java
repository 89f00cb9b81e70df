package com.aliyun.alink.alirn.launch;

import android.os.Bundle;

/**
 * Makes the launch options a React Native root view starts with.
 */
public interface LaunchOptionsFactory {
    Bundle create();
}
