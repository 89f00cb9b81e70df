// Stand-in for the Honor push SDK's client. There is no Honor push service on this host: init keeps the context, and
// a token request fails with NO_SERVICE.
package com.hihonor.push.sdk;

import android.content.Context;

public final class HonorPushClient {

    public static final int NO_SERVICE = 8002;

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private Context context;

    private HonorPushClient() {
    }

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInitToken) {
        this.context = context;
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (callback != null) {
            callback.onFailure(NO_SERVICE, context == null ? "not initialised" : "no Honor push service on this device");
        }
    }
}
