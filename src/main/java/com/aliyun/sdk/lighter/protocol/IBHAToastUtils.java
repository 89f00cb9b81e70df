package com.aliyun.sdk.lighter.protocol;

import android.content.Context;

/**
 * Shows a short message to the user.
 */
public interface IBHAToastUtils {
    void showToastWithContext(Context context, String message);
}
