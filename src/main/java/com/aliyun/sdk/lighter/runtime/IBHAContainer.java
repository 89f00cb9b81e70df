/*
 * Declares a page container driven by its host activity. The host forwards its lifecycle calls,
 * back presses, activity results and options menu creation. The container gives back its manifest,
 * activity, page URI and display flags, and it takes performance data for the page. Script reaches
 * the page in two ways: callJS takes a data object, and evaluateJavaScript takes raw script text.
 */
package com.aliyun.sdk.lighter.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import com.aliyun.sdk.lighter.protocol.IBHADataCallback;

/**
 * One H5 page container, driven by its host activity's lifecycle.
 */
public interface IBHAContainer {

    void onBeforeCreate(Bundle savedInstanceState);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreateOptionsMenu(Menu menu);

    void hideSplashView();

    void onPageRenderFinished();

    boolean isImmersiveStatus();

    boolean isNavigationBarHidden();

    void callJS(Object data);

    void evaluateJavaScript(String js);

    void downgrade(Context context, String uriString, boolean success);

    /**
     * Same as the other downgrade, with an extra int type.
     */
    void downgrade(Context context, String uriString, boolean success, int type);

    BHAManifest getBHAManifest();

    Activity getContext();

    Uri getPageUri();

    void setPagePerformanceData(long workerDownloadStart, long workerEvaluateEnd, long pageCreateStart,
                                String errorMessage, boolean pageCrashed, long pageLoadWithAllWebData,
                                long pageNativeCreateFinishTime, long pageReadyStart, String nativeErrorMsg);

    /**
     * The page's navigation bar requests: the menu, its extra items and back.
     */
    interface IBHANavigationBarHandler {
        /**
         * Each request answers through its callback, either with a string on success or with a
         * failure message.
         */
        void showMenu(IBHADataCallback<String> back);

        void setMoreItems(Context context, String items, IBHADataCallback<String> back);

        void back(IBHADataCallback<String> back);
    }
}
