/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.config;

import com.alibaba.sdk.android.openaccount.Environment;

public interface EnvironmentChangeListener {
    void onEnvironmentChange(Environment oldEnvironment, Environment newEnvironment);
}
