/*
 * Downloads an upgrade package through the system DownloadManager and stores the download id
 * together with the version it belongs to. That pair is later used to report the download's status
 * or to open the installer. Only the latest download is stored, since each downLoadApk call
 * overwrites both keys. Callers go through the shared instance, and startInstall needs a finished
 * download from downLoadApk.
 */
package com.aliyun.alink.plugin.compile;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.utils.IBaseAdapterPlugin;

/**
 * The app upgrade: downloads the new version's package with the system download manager and
 * starts its installation. The download of each version is remembered, so its state can be asked.
 */
public class AppUpgradeImpl implements IBaseAdapterPlugin {
    public static final String TAG = "AppUpgradeImpl";
    /**
     * Name of the private preferences file that holds the download id and version.
     */
    static final String PREFERENCES = "app_upgrade";
    static final String KEY_DOWNLOAD_ID = "download_id";
    static final String KEY_DOWNLOAD_VERSION = "download_version";
    /**
     * Every download is written under this same file name in the app's external downloads folder.
     */
    static final String APK_NAME = "app-upgrade.apk";

    private static final AppUpgradeImpl INSTANCE = new AppUpgradeImpl();

    public static AppUpgradeImpl getInstance() {
        return INSTANCE;
    }

    /** The DownloadManager status of the download of versionCode, or -1 when there is none. */
    public int getDownloadStatus(int versionCode) {
        Context context = AApplication.getInstance();
        // A stored download of another version does not count: asking for version 5 after version
        // 4 was downloaded answers -1.
        if (preferences(context).getInt(KEY_DOWNLOAD_VERSION, -1) != versionCode) {
            return -1;
        }
        long id = preferences(context).getLong(KEY_DOWNLOAD_ID, -1);
        if (id < 0) {
            return -1;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        try {
            // The download manager may no longer know the id, which leaves the cursor empty; that
            // case also answers -1.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /** Downloads the package at apkUrl for the version the upgrade checker stored. */
    public void downLoadApk(String apkUrl) {
        if (TextUtils.isEmpty(apkUrl)) {
            ALog.w(TAG, "downLoadApk no url");
            return;
        }
        Context context = AApplication.getInstance();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setMimeType("application/vnd.android.package-archive")
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        long id = manager.enqueue(request);
        // The version comes from the upgrade checker's stored string, with "-1" as the default, so
        // the id is tagged with the version checked last rather than one read from apkUrl.
        int version = Integer.parseInt(com.aliyun.iot.utils.upgrade.UpgradeHelper.getString(UpgradeCheckerImpl.KEY_VERSION_CODE, "-1"));
        // Id and version go into one edit so they are always written as a pair.
        preferences(context).edit().putLong(KEY_DOWNLOAD_ID, id).putInt(KEY_DOWNLOAD_VERSION, version).apply();
        ALog.d(TAG, "downLoadApk id:" + id + " version:" + version);
    }

    /** Opens the system installer on the downloaded package. */
    public void startInstall() {
        Context context = AApplication.getInstance();
        long id = preferences(context).getLong(KEY_DOWNLOAD_ID, -1);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download manager answers null for an id whose file was not downloaded successfully,
        // so both that case and a missing id end at the warning.
        Uri apk = id < 0 ? null : manager.getUriForDownloadedFile(id);
        if (apk == null) {
            ALog.w(TAG, "startInstall no downloaded package");
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(apk, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }

    private static android.content.SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
