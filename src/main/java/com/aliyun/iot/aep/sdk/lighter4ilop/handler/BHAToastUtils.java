/*
 * Shows BHA's messages as the program's own toasts, and shows nothing when no context is given.
 */
package com.aliyun.iot.aep.sdk.lighter4ilop.handler;

import android.content.Context;

import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.sdk.lighter.protocol.IBHAToastUtils;

/**
 * BHA's messages as the program's toasts.
 */
public class BHAToastUtils implements IBHAToastUtils {
    @Override
    public void showToastWithContext(Context context, String message) {
        // A null context ends the call quietly, because a toast needs a context to be built.
        if (context == null) {
            return;
        }
        LinkToast.makeText(context, message).show();
    }
}
