/*
 * Chrome client for the React web view that grants every geolocation prompt for its origin without
 * remembering the choice, and reports all console messages as handled.
 */
package com.aliyun.alink.sdk.h5.external;

import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;

import com.aliyun.iot.aep.sdk.h5.BoneWebChromeClient;

public class BoneReactWebChromeClient extends BoneWebChromeClient {
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return true;
    }
}
