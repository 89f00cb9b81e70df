/*
 * Shows a short toast with the given text through the application context, so no Activity is
 * needed.
 */
package com.aliyun.iot.ilop.page.message.utils;

import android.widget.Toast;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public class MToast {

    public static void showToast(String msg){
        Toast.makeText(AApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

}
