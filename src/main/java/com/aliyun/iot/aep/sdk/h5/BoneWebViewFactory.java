package com.aliyun.iot.aep.sdk.h5;

import android.content.Context;

/**
 * Makes the engine web view inside a container view; callbacks name the container view.
 */
public interface BoneWebViewFactory {

    BoneWebView create(Context context, BoneWebView boneWebView);
}
