/*
 * Builds a BoneWebView backed by the platform WebView. create makes a new WebView and turns on
 * JavaScript, DOM storage, geolocation, the web database and the app cache. It points every
 * storage path at one private app directory and enables remote debugging only when the app is
 * debuggable. It then wraps the WebView with the passed BoneWebView in a SystemWebView.
 */
package com.aliyun.iot.aep.sdk.h5.impl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.aliyun.iot.aep.sdk.h5.BoneWebView;
import com.aliyun.iot.aep.sdk.h5.BoneWebViewFactory;
import com.aliyun.iot.aep.sdk.h5.SystemWebView;
import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

public class SystemWebViewFactory implements BoneWebViewFactory {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enableRemoteDebugging(){
        // Enable Remote Debugging for Android 4.4+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            WebView.setWebContentsDebuggingEnabled(true);
        } catch (IllegalArgumentException e) {
            ALog.d("SystemWebViewFactory", "You have one job! To turn on Remote Web Debugging! YOU HAVE FAILED! ");
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public BoneWebView create(Context context, BoneWebView boneWebView) {
        WebView webView = new WebView(context);
        // A scale of 0 leaves the initial zoom to the WebView's default.
        webView.setInitialScale(0);
        webView.setVerticalFadingEdgeEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setDatabaseEnabled(true);
        // getDir creates the directory when it is missing, and one path serves the database, the
        // geolocation database and the app cache alike.
        String databasePath = webView
                .getContext()
                .getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE)
                .getPath();
        settings.setDatabasePath(databasePath);
        settings.setGeolocationDatabasePath(databasePath);
        settings.setAppCacheMaxSize(5 * 1048576);
        settings.setAppCachePath(databasePath);
        settings.setAppCacheEnabled(true);

        // Enable remote debugging for debuggable apps
        boolean debuggableFlag = (0 != (webView.getContext().getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // FLAG_DEBUGGABLE is set only for debuggable builds, so this factory turns on remote
        // debugging for those builds alone.
        if (debuggableFlag) {
            enableRemoteDebugging();
        }

        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);

        return new SystemWebView(webView, boneWebView);
    }
}
