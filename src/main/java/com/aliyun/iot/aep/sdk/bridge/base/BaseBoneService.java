package com.aliyun.iot.aep.sdk.bridge.base;

import android.content.Context;

/**
 * The base of services written with the bridge's annotations; their generated proxies call these.
 * isBoneInit tells whether the service has been set up (a proxy clears it before setting it up again).
 */
public class BaseBoneService {

    private boolean isBoneInit = false;

    public Context context;

    public void onInitialize(Context context) {
        this.context = context;
        isBoneInit = true;
    }

    public void onDestroy() {
        isBoneInit = false;
    }
}
