/*
 * Adapts one WebView's chrome callbacks to a BoneWebChromeClient, handing the client the owning
 * BoneWebView instead of the raw WebView. SystemWebView.setWebChromeClient builds a new instance
 * for each non-null client it is given and installs it on its WebView, so both fields are fixed in
 * the constructor for that pairing. JavaScript dialog results are wrapped in small anonymous
 * adapters that forward confirm and cancel to the platform result object, so the client can answer
 * a dialog without touching platform types. Several overrides only call the framework default and
 * never reach the client.
 */
package com.aliyun.iot.aep.sdk.h5.impl;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.aliyun.iot.aep.sdk.h5.BoneJsPromptResult;
import com.aliyun.iot.aep.sdk.h5.BoneJsResult;
import com.aliyun.iot.aep.sdk.h5.BoneWebChromeClient;
import com.aliyun.iot.aep.sdk.h5.BoneWebView;
import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

/**
 * Bridges android WebChromeClient callbacks to a BoneWebChromeClient. Callbacks that return
 * nothing run the framework default first and then the client, except onPermissionRequest, whose
 * default (deny) runs only if the client throws. Callbacks that return a boolean use
 * only the client's answer, and fall back to the framework default if the client throws. Client
 * exceptions are logged and never propagate back into WebView.
 */
public class SystemWebChromeClient extends WebChromeClient {
    /**
     * Log tag for every client-failure message written by this class.
     */
    public final static String TAG = "SystemWebChromeClient";

    /**
     * Passed to each client callback that takes the web view, in place of the WebView the platform
     * supplies.
     */
    public BoneWebView parentView;
    /**
     * Every call on it sits inside a try block, so any exception it raises, a NullPointerException
     * included, is caught and logged rather than thrown back into the WebView.
     */
    public BoneWebChromeClient client;

    public SystemWebChromeClient(BoneWebView parentView, BoneWebChromeClient client) {
        this.parentView = parentView;
        this.client = client;
    }

    /**
     * This override and the next two only call the framework default; the client is never
     * consulted about video posters, the video loading view or visited history.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return super.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        super.getVisitedHistory(callback);
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);

        try {
            client.onCloseWindow(parentView);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onCloseWindow");
            e.printStackTrace();
        }
    }

    /**
     * Deprecated overload: the old signature has no level, so the arguments are repackaged as a
     * DEBUG-level ConsoleMessage. The constructor takes the source before the line number, the
     * reverse of this method's order.
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
        ConsoleMessage msg = new ConsoleMessage(message, sourceID, lineNumber,
                ConsoleMessage.MessageLevel.DEBUG);
        // Calls this class's boolean overload rather than super's, so messages arriving through
        // the old signature still reach the client; the boolean it returns is dropped because this
        // method is void.
        onConsoleMessage(msg);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // If the client throws, this stays false, the same answer the framework default gives, so
        // unlike the other boolean callbacks no explicit super call is needed.
        boolean ret = false;

        try {
            ret = client.onConsoleMessage(consoleMessage);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onConsoleMessage");
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        boolean ret = false;

        try {
            // A true answer commits the client to placing a new WebView in resultMsg's transport
            // and sending the message; false tells the WebView that no window was created.
            ret = client.onCreateWindow(parentView, isDialog, isUserGesture, resultMsg);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onCreateWindow");
            e.printStackTrace();
            // The default, which creates no window, is reached only when the client throws.
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        return ret;
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                        long estimatedDatabaseSize, long totalQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {
        // Storage quota requests stay with the framework; the client is not told about them.
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota,
                quotaUpdater);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();

        try {
            client.onGeolocationPermissionsHidePrompt();
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onGeolocationPermissionsHidePrompt");
            e.printStackTrace();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);

        try {
            // The client gets the platform Callback unwrapped and answers the page by invoking it
            // with the origin and its allow and retain decisions.
            client.onGeolocationPermissionsShowPrompt(origin, callback);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onGeolocationPermissionsShowPrompt");
            e.printStackTrace();
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();

        try {
            client.onHideCustomView();
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onHideCustomView");
            e.printStackTrace();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        boolean ret = false;

        try {
            // result is final so the anonymous wrapper can capture it; the wrapper only forwards,
            // so closing through res closes the real dialog.
            BoneJsResult res = new BoneJsResult() {
                @Override
                public void confirm() {
                    result.confirm();
                }

                @Override
                public void cancel() {
                    result.cancel();
                }
            };

            // Returning true means the client owns the dialog and must eventually call confirm or
            // cancel on res, or the page's script stays blocked; false lets the WebView show its
            // own dialog.
            ret = client.onJsAlert(parentView, url, message, res);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onJsAlert");
            e.printStackTrace();
            // The fallback hands the platform result directly to the default, not the wrapper.
            return super.onJsAlert(view, url, message, result);
        }

        return ret;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        // Before-unload dialogs are not forwarded; the framework default decides.
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        boolean ret = false;

        try {
            BoneJsResult res = new BoneJsResult() {
                @Override
                public void confirm() {
                    result.confirm();
                }

                @Override
                public void cancel() {
                    result.cancel();
                }
            };

            // Same contract as onJsAlert: confirm makes the script's confirm() return true, cancel
            // makes it return false.
            ret = client.onJsConfirm(parentView, url, message, res);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onJsConfirm");
            e.printStackTrace();
            return super.onJsConfirm(view, url, message, result);
        }

        return ret;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        boolean ret = false;

        try {
            // The prompt wrapper adds confirm(String), which becomes the return value of the
            // script's prompt(); confirm() without text and cancel forward unchanged.
            BoneJsPromptResult res = new BoneJsPromptResult() {
                @Override
                public void confirm(String text) {
                    result.confirm(text);
                }

                @Override
                public void confirm() {
                    result.confirm();
                }

                @Override
                public void cancel() {
                    result.cancel();
                }
            };

            ret = client.onJsPrompt(parentView, url, message, defaultValue, res);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onJsPrompt");
            e.printStackTrace();
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        return ret;
    }

    @Override
    public boolean onJsTimeout() {
        return super.onJsTimeout();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        try {
            // super is not called before the client, so a client that returns without calling
            // grant or deny leaves the request pending.
            client.onPermissionRequest(request);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onPermissionRequest");
            e.printStackTrace();
            super.onPermissionRequest(request);
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);

        try {
            client.onPermissionRequestCanceled(request);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onPermissionRequestCanceled");
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        try {
            // newProgress runs from 0 to 100 and is forwarded unchanged.
            client.onProgressChanged(parentView, newProgress);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onProgressChanged");
            e.printStackTrace();
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // Application cache size limits stay with the framework default; the client is not
        // informed.
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);

        try {
            client.onReceivedIcon(parentView, icon);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onReceivedIcon");
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        try {
            client.onReceivedTitle(parentView, title);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onReceivedTitle");
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        // Touch icon URLs here and focus requests in the next override are not forwarded to the
        // client.
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);

        try {
            // The client receives the full-screen view and the callback it must invoke to leave
            // full-screen mode.
            client.onShowCustomView(view, callback);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onShowCustomView");
            e.printStackTrace();
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        boolean ret = false;

        try {
            // Returning true obliges the client to call filePathCallback.onReceiveValue once, with
            // null to cancel; false leaves the chooser to the WebView.
            ret = client.onShowFileChooser(parentView, filePathCallback, fileChooserParams);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onShowFileChooser");
            e.printStackTrace();
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        return ret;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation, callback);

        try {
            // requestedOrientation is not passed on: the client sees the same two-argument call as
            // from the other overload and cannot tell the two apart.
            client.onShowCustomView(view, callback);
        } catch (Exception e) {
            ALog.e(TAG, "exception happen when call BoneWebChromeClient.onShowCustomView");
            e.printStackTrace();
        }
    }
}
