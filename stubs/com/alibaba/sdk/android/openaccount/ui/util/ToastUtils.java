/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui.util;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.sdk.android.openaccount.util.ResourceUtils;

public class ToastUtils {

    public static void toast(Context context, String message, int code) {
        if (context == null) return;
        Toast.makeText(context, message == null ? String.valueOf(code) : message, Toast.LENGTH_SHORT).show();
    }

    public static void toastSystemError(Context context) {
        if (context == null) return;
        String text = ResourceUtils.getString(context, "ali_sdk_openaccount_message_10019");
        Toast.makeText(context, text == null ? "10019" : text, Toast.LENGTH_SHORT).show();
    }
}
