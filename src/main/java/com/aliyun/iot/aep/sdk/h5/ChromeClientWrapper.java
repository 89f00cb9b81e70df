/*
 * Sits between the engine view and two chrome clients. onJsPrompt is the only event both may see:
 * the bridge client answers first, and only a prompt it does not claim reaches the host's client.
 * Every other event goes to exactly one client through target(): the host's client when one is
 * set, otherwise the bridge client. setClient can swap the host's client at any time, and the next
 * event follows the new choice.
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

/**
 * The chrome client IoTWebView gives its engine view: the bridge reads the page's prompts first; every
 * other event goes to the client the page's host sets (the default behaviour when it sets none).
 */
public class ChromeClientWrapper extends BoneWebChromeClient {

    /**
     * Both fields are public, so code holding the wrapper can also replace either client without
     * the setter.
     */
    public BridgeChromeClient bridgeClient;
    public BoneWebChromeClient client;

    public ChromeClientWrapper(BridgeChromeClient bridgeClient) {
        this.bridgeClient = bridgeClient;
    }

    public BoneWebChromeClient getClient() {
        return client;
    }

    public void setClient(BoneWebChromeClient client) {
        this.client = client;
    }

    /**
     * With no host client set, onReceivedTitle reaches the bridge client; after setClient(c), it
     * reaches only c. While no host client is set, bridgeClient must be non-null, or every
     * delegating call throws NullPointerException.
     */
    private BoneWebChromeClient target() {
        return client != null ? client : bridgeClient;
    }

    @Override
    public boolean onJsPrompt(BoneWebView view, String url, String message, String defaultValue, BoneJsPromptResult result) {
        // True from the bridge means it consumed the prompt and answered result itself, so the
        // host client is never asked.
        if (bridgeClient != null && bridgeClient.onJsPrompt(view, url, message, defaultValue, result)) {
            return true;
        }
        // When neither client claims the prompt, false tells the engine view that no client
        // handled it.
        return client != null && client.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(BoneWebView view, int newProgress) {
        target().onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(BoneWebView view, String title) {
        target().onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedIcon(BoneWebView view, Bitmap icon) {
        target().onReceivedIcon(view, icon);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        target().onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        target().onHideCustomView();
    }

    @Override
    public void onCloseWindow(BoneWebView window) {
        target().onCloseWindow(window);
    }

    @Override
    public boolean onCreateWindow(BoneWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The chosen client's boolean is passed back unchanged, and the other client is not
        // consulted, unlike in onJsPrompt.
        return target().onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return target().onConsoleMessage(consoleMessage);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        target().onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        target().onPermissionRequestCanceled(request);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        target().onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        target().onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public boolean onJsAlert(BoneWebView view, String url, String message, BoneJsResult result) {
        // Alerts and confirms skip the bridge-first step that only prompts get. When a host client
        // is set, the bridge client never sees them.
        return target().onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(BoneWebView view, String url, String message, BoneJsResult result) {
        return target().onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onShowFileChooser(BoneWebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        return target().onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
