/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.util;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;

/** The app's resources by name. */
public class ResourceUtils {

    public static String getString(String name) {
        return getString(OpenAccountSDK.getAndroidContext(), name);
    }

    public static String getString(Context context, String name) {
        if (context == null) return null;
        int id = getIdentifier(context, "string", name);
        return id == 0 ? null : context.getString(id);
    }

    public static int getRId(Context context, String name) {
        return getIdentifier(context, "id", name);
    }

    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
