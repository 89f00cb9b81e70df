/*
 * Holds a routing request as a mutable URL plus an optional Bundle of extras; both fields are
 * public and also reachable through getters and setters.
 */
package com.aliyun.iot.aep.component.router;

import android.os.Bundle;

public class RouterRequest {
    public String mUrl;
    public Bundle mBundle;

    public RouterRequest(String url, Bundle bundle) {
        mUrl = url;
        mBundle = bundle;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
