package com.aliyun.iot.aep.component.router;

import android.content.Context;
import android.os.Bundle;

/**
 * Opens what a URL names (a page, a plugin), with the extras and the result request.
 */
public interface IUrlHandler {
    void onUrlHandle(Context context, String url, Bundle bundle, boolean startActForResult, int requestCode);
}
