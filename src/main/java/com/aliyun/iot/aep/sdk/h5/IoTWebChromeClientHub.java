/*
 * Merges the built-in bridge client with an optional custom client behind one WebChromeClient.
 * Hooks that return a boolean ask the internal client first and try the custom one only if it
 * declined. Progress, icon and title updates go to both. Permission, geolocation and custom-view
 * hooks go to the custom client alone when one is set. The client that accepts a window creation
 * is remembered so the matching close reaches it.
 */
package com.aliyun.iot.aep.sdk.h5;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

/**
 * 用以管理BoneWebChromeClient 的钩子类
 */
public class IoTWebChromeClientHub extends BoneWebChromeClient {
    public static final String TAG = "IoTWebChromeClientHub";
    /**
     * Set whenever a client accepts onCreateWindow and never cleared here, so a close goes to the
     * last client that accepted a create.
     */
    public BoneWebChromeClient clientHandledOnCreateWindow;
    /**
     * Calls to this client are not wrapped in try/catch, so its exceptions reach the WebView
     * caller.
     */
    public IoTWebChromeClient internalClient;
    /**
     * May be null; every use checks for that, and exceptions it throws are logged and swallowed.
     */
    public BoneWebChromeClient customClient;

    /**
     * internalClient must not be null, since most hooks call it without a check.
     */
    public IoTWebChromeClientHub(IoTWebChromeClient internalClient) {
        this.internalClient = internalClient;
    }

    public BoneWebChromeClient getCustomClient() {
        return customClient;
    }

    @Override
    public void onCloseWindow(BoneWebView webView) {
        // If no client has accepted a create, the close is dropped.
        if (clientHandledOnCreateWindow != null) {
            try {
                clientHandledOnCreateWindow.onCloseWindow(webView);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onCloseWindow(BoneWebView webView):");
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Same order as the other boolean hooks: the custom client only sees what the internal
        // client returns false for.
        if (internalClient.onConsoleMessage(consoleMessage)) {
            return true;
        }

        if (customClient != null) {
            try {
                return customClient.onConsoleMessage(consoleMessage);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onConsoleMessage(ConsoleMessage consoleMessage):");
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateWindow(BoneWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

        // The internal client wins when it accepts, and the custom client is then not asked.
        if (internalClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg)) {
            clientHandledOnCreateWindow = internalClient;
            return true;
        }

        boolean handled = false;
        if (null != customClient) {
            try {
                handled = customClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onCreateWindow(BoneWebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg):");
                e.printStackTrace();
            }
        }
        // A custom client that throws counts as not handling the window, so it is not recorded.
        if (handled) {
            clientHandledOnCreateWindow = customClient;
        }
        return handled;
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        // With a custom client set, it replaces the internal one for this hook; if it throws, the
        // error is logged with no fallback to the internal client.
        if (customClient != null) {
            try {
                customClient.onGeolocationPermissionsHidePrompt();
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onGeolocationPermissionsHidePrompt():");
                e.printStackTrace();
            }
        } else {
            internalClient.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Same replace-not-chain rule: the geolocation callback goes to exactly one client.
        if (customClient != null) {
            try {
                customClient.onGeolocationPermissionsShowPrompt(origin, callback);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback):");
                e.printStackTrace();
            }
        } else {
            internalClient.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (customClient != null) {
            try {
                customClient.onHideCustomView();
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onShowCustomView():");
                e.printStackTrace();
            }
        } else {
            internalClient.onHideCustomView();
        }
    }

    @Override
    public boolean onJsAlert(BoneWebView webView, String url, String message, BoneJsResult result) {
        // The internal client has first refusal; a false from it hands the alert to the custom
        // client.
        if (internalClient.onJsAlert(webView, url, message, result)) {
            return true;
        }

        if (customClient != null) {
            try {
                return customClient.onJsAlert(webView, url, message, result);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onJsAlert(BoneWebView webView, String url, String message, JsResult result):");
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onJsConfirm(BoneWebView webView, String url, String message, BoneJsResult result) {
        if (internalClient.onJsConfirm(webView, url, message, result)) {
            return true;
        }

        if (customClient != null) {
            try {
                return customClient.onJsConfirm(webView, url, message, result);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onJsConfirm(BoneWebView webView, String url, String message, JsResult result):");
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onJsPrompt(BoneWebView webView, String url, String message, String defaultValue, BoneJsPromptResult result) {
        if (internalClient.onJsPrompt(webView, url, message, defaultValue, result)) {
            return true;
        }

        if (customClient != null) {
            try {
                return customClient.onJsPrompt(webView, url, message, defaultValue, result);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onJsPrompt(BoneWebView webView, String url, String message, String defaultValue, JsPromptResult result):");
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Only one client receives the request, so only that client must grant or deny it.
        if (customClient != null) {
            try {
                customClient.onPermissionRequest(request);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onPermissionRequest(PermissionRequest request):");
                e.printStackTrace();
            }
        } else {
            internalClient.onPermissionRequest(request);
        }
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        if (customClient != null) {
            try {
                customClient.onPermissionRequestCanceled(request);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onPermissionRequestCanceled(PermissionRequest request):");
                e.printStackTrace();
            }
        } else {
            internalClient.onPermissionRequestCanceled(request);
        }
    }

    @Override
    public void onProgressChanged(BoneWebView webView, int newProgress) {
        // Both clients are notified, internal first; an exception from the internal client stops
        // the custom client from being called.
        internalClient.onProgressChanged(webView, newProgress);

        if (customClient != null) {
            try {
                customClient.onProgressChanged(webView, newProgress);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onProgressChanged(BoneWebView webView, int newProgress):");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceivedIcon(BoneWebView webView, Bitmap icon) {
        internalClient.onReceivedIcon(webView, icon);

        if (customClient != null) {
            try {
                customClient.onReceivedIcon(webView, icon);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onReceivedIcon(BoneWebView webView, Bitmap icon):");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceivedTitle(BoneWebView webView, String title) {
        internalClient.onReceivedTitle(webView, title);

        if (customClient != null) {
            try {
                customClient.onReceivedTitle(webView, title);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onReceivedTitle(BoneWebView webView, String title):");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customClient != null) {
            try {
                customClient.onShowCustomView(view, callback);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onShowCustomView(View view, WebChromeClient.CustomViewCallback callback):");
                e.printStackTrace();
            }
        } else {
            internalClient.onShowCustomView(view, callback);
        }
    }

    @Override
    public boolean onShowFileChooser(BoneWebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // A custom chooser runs only when the internal client returns false; if it throws, false
        // is returned.
        if (internalClient.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
            return true;
        }

        if (customClient != null) {
            try {
                return customClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewChromeClient.onShowFileChooser(BoneWebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams):");
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Passing null returns every hook to internal-only handling, but a stored
     * clientHandledOnCreateWindow keeps any earlier custom client.
     */
    public void setCustomClient(BoneWebChromeClient client) {
        customClient = client;
    }
}
