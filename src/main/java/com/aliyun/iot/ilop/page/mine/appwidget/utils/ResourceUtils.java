/*
 * Looks up view IDs by name, built from a format string and an index, within the package of the
 * held Context.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.aliyun.alink.linksdk.tools.ALog;

public class ResourceUtils {

    public static final String TAG = "AppWidget";

    public Context context = null;

    public ResourceUtils(@NonNull Context context) {
        this.context = context;
    }

    /**
     * For example, "item_%d" with 2 looks up "item_2". The result is -1 if formatting throws, and
     * 0 when no such ID exists.
     */
    public int idRes(String resFormat, int idx) {
        int id = -1;

        try {
            String resName = String.format(resFormat, idx);
            id = context.getResources().getIdentifier(resName, "id", context.getPackageName());
        } catch (Exception e) {
            ALog.e(TAG, e.getLocalizedMessage() + "\n" + resFormat);
        }

        return id;
    }
}
