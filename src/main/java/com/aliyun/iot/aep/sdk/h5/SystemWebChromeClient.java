/*
 * Adapts the platform WebChromeClient callbacks to a BoneWebChromeClient delegate, replacing each
 * platform WebView argument with the BoneWebView held here. SystemWebView.setWebChromeClient
 * builds one instance per delegate and installs it on the platform WebView, so page events,
 * JavaScript dialogs and permission prompts pass through here before reaching the delegate.
 * Boolean callbacks return the delegate's answer and use the platform default only when the
 * delegate throws. JavaScript dialog results are wrapped in BoneJsResult or BoneJsPromptResult
 * objects that forward confirm and cancel to the platform result. Callbacks that are not forwarded
 * just run the platform default.
 */
package com.aliyun.iot.aep.sdk.h5;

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

import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

public class SystemWebChromeClient extends WebChromeClient {

    /**
     * Given to the delegate in place of the platform WebView in every forwarded callback that
     * carries a view, so delegate code only works with the BoneWebView interface.
     */
    public BoneWebView boneWebView;
    /**
     * Dereferenced without a null check in every forwarded callback; SystemWebView never builds
     * this adapter for a null client.
     */
    public BoneWebChromeClient boneWebChromeClient;

    public SystemWebChromeClient(BoneWebView boneWebView, BoneWebChromeClient boneWebChromeClient) {
        this.boneWebView = boneWebView;
        this.boneWebChromeClient = boneWebChromeClient;
    }

    /**
     * This and the next two overrides only run the platform default; the delegate is never
     * consulted for them.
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

    /**
     * Void callbacks follow one pattern: the platform default runs first, then the delegate. Any
     * exception from the delegate is logged and swallowed so it never propagates back into
     * WebView. onPermissionRequest runs the default (deny) only when the delegate throws, since a
     * denied request can no longer be granted.
     */
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        try {
            boneWebChromeClient.onCloseWindow(boneWebView);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onCloseWindow");
            e.printStackTrace();
        }

    }

    /**
     * The delegate's return value decides whether the message counts as handled; if it throws,
     * false tells WebView the message was not handled.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        try {
            return boneWebChromeClient.onConsoleMessage(consoleMessage);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onConsoleMessage");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * After the platform default, the three legacy fields are packed into a ConsoleMessage at
     * DEBUG level and sent through the overload above, so the delegate sees only one callback
     * form.
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
        onConsoleMessage(new ConsoleMessage(message, sourceID, lineNumber, ConsoleMessage.MessageLevel.DEBUG));

    }

    /**
     * Returning true tells WebView the delegate will create the window and send resultMsg with the
     * new WebView; WebView only calls this when multiple windows are enabled in the settings.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        try {
            return boneWebChromeClient.onCreateWindow(boneWebView, isDialog, isUserGesture, resultMsg);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onCreateWindow");
            e.printStackTrace();
            // The platform default creates no window and returns false.
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
    }

    /**
     * The quota updater goes to the platform default and is never exposed to the delegate.
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);

    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
        try {
            boneWebChromeClient.onGeolocationPermissionsHidePrompt();
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onGeolocationPermissionsHidePrompt");
            e.printStackTrace();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        try {
            boneWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onGeolocationPermissionsShowPrompt");
            e.printStackTrace();
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        try {
            boneWebChromeClient.onHideCustomView();
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onHideCustomView");
            e.printStackTrace();
        }

    }

    /**
     * A true return means the delegate owns the dialog and must call confirm or cancel on the
     * wrapper, or the page's alert() stays blocked; false lets WebView show its own dialog.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        try {
            // The anonymous wrapper captures the platform result, so a later confirm or cancel
            // from the delegate reaches WebView directly.
            BoneJsResult boneJsResult = new BoneJsResult() {
                @Override
                public void cancel() {
                    result.cancel();
                }

                @Override
                public void confirm() {
                    result.confirm();
                }
            };

            return boneWebChromeClient.onJsAlert(boneWebView, url, message, boneJsResult);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onJsAlert");
            e.printStackTrace();
            // The platform default returns false, so WebView shows its built-in dialog and the
            // wrapper is dropped unused.
            return super.onJsAlert(view, url, message, result);
        }
    }

    /**
     * beforeunload dialogs are not forwarded; the platform default handles them.
     */
    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    /**
     * Same wrapping and fallback as onJsAlert; the page's confirm() yields true when the delegate
     * calls confirm and false when it calls cancel.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        try {
            BoneJsResult boneJsResult = new BoneJsResult() {
                @Override
                public void cancel() {
                    result.cancel();
                }

                @Override
                public void confirm() {
                    result.confirm();
                }
            };

            return boneWebChromeClient.onJsConfirm(boneWebView, url, message, boneJsResult);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onJsConfirm");
            e.printStackTrace();
            return super.onJsConfirm(view, url, message, result);
        }
    }

    /**
     * Same wrapping as onJsAlert plus confirm(String), so the delegate can return typed text;
     * defaultValue is passed along for prefilling.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            BoneJsPromptResult boneJsPromptResult = new BoneJsPromptResult() {
                @Override
                public void cancel() {
                    result.cancel();
                }

                @Override
                public void confirm(String value) {
                    result.confirm(value);
                }

                @Override
                public void confirm() {
                    result.confirm();
                }
            };

            return boneWebChromeClient.onJsPrompt(boneWebView, url, message, defaultValue, boneJsPromptResult);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onJsPrompt");
            e.printStackTrace();
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public boolean onJsTimeout() {
        return super.onJsTimeout();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        try {
            boneWebChromeClient.onPermissionRequest(request);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onPermissionRequest");
            e.printStackTrace();
            super.onPermissionRequest(request);
        }

    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        super.onPermissionRequestCanceled(request);
        try {
            boneWebChromeClient.onPermissionRequestCanceled(request);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onPermissionRequestCanceled");
            e.printStackTrace();
        }
    }

    /**
     * newProgress runs from 0 to 100 and is forwarded unchanged, with the BoneWebView in place of
     * the view argument.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        try {
            boneWebChromeClient.onProgressChanged(boneWebView, newProgress);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onProgressChanged");
            e.printStackTrace();
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        try {
            boneWebChromeClient.onReceivedIcon(boneWebView, icon);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onReceivedIcon");
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        try {
            boneWebChromeClient.onReceivedTitle(boneWebView, title);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onReceivedTitle");
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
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
            boneWebChromeClient.onShowCustomView(view, callback);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onShowCustomView");
            e.printStackTrace();
        }
    }

    /**
     * requestedOrientation is not passed on; the delegate gets the same two-argument call as the
     * overload above, so any orientation handling is up to it.
     */
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation, callback);
        try {
            boneWebChromeClient.onShowCustomView(view, callback);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onShowCustomView");
            e.printStackTrace();
        }

    }

    /**
     * A true return obliges the delegate to call filePathCallback.onReceiveValue exactly once,
     * passing null to cancel.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        try {
            return boneWebChromeClient.onShowFileChooser(boneWebView, filePathCallback, fileChooserParams);
        } catch (Exception e) {
            ALog.e("SystemWebChromeClient", "exception happen when call BoneWebChromeClient.onShowFileChooser");
            e.printStackTrace();
            // The platform default returns false, leaving the request to WebView's default
            // handling.
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

}
