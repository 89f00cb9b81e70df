package com.aliyun.iot.rating;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.List;

/**
 * Finds an app marketplace on the phone and hands the user over to it, on the store page of a
 * package, for the rating prompt.
 */
public class AppStoreHelper {
    public static final String TAG = "AppStoreHelper";

    private static Intent storeIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /**
     * Whether some installed app opens the store page of the package.
     */
    public static boolean hasAppStoreInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> stores = packageManager.queryIntentActivities(storeIntent(packageName), 0);
        ALog.d(TAG, "hasAppStoreInstalled: " + (stores == null ? 0 : stores.size()));
        return stores != null && !stores.isEmpty();
    }

    /**
     * Opens the store page of the package in the installed marketplace.
     */
    public static void letsGo(Context context, String packageName) {
        Intent intent = storeIntent(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
