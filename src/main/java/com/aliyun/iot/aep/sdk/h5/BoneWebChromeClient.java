package com.aliyun.iot.aep.sdk.h5;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * chrome client for the webview
 */
public class BoneWebChromeClient {
    /**
     * Tell the host application the current progress of loading a page.
     *
     * @param view        The webview initiating the callback.
     * @param newProgress Current page loading progress, represented by
     *                    an integer between 0 and 100.
     */
    public void onProgressChanged(BoneWebView view, int newProgress) {
    }

    /**
     * Notify the host application of a change in the document title.
     *
     * @param view  webview The webview that initiated the callback.
     * @param title The string containing the new title of the document.
     */
    public void onReceivedTitle(BoneWebView view, String title) {
    }

    /**
     * Notify the host application of a new favicon for the current page.
     *
     * @param view The Webview that initiated the callback.
     * @param icon A Bitmap containing the favicon for the current page.
     */
    public void onReceivedIcon(BoneWebView view, Bitmap icon) {
    }

    /**
     * Request the host application to display a custom view, which was
     * displayed in fullscreen format.
     *
     * @param view     the custom view.
     * @param callback A callback used for notifying the host application that the view
     *                 has been dismissed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    }

    /**
     * Request the host application to dismiss the current fullscreen view.
     */
    public void onHideCustomView() {

    }

    /**
     * Notify the host application that the webpage want to close the window.
     *
     * @param window The window to be closed.
     */
    public void onCloseWindow(BoneWebView window) {
    }

    /**
     * Tell the client to open a new view.
     *
     * @param view              The view requesting the creation of a new Webview.
     * @param isDialog          True if the new window should be a dialog.
     * @param isUserGesture     True if a user gesture initiated the request for a new window.
     * @param resultMsg         A Message to use as the transport for the new Webview. This must be dispatched.
     * @return True if the host application will create a new view,
     * in which case resultMsg should be sent to its target.
     * Otherwise, return false.
     */
    public boolean onCreateWindow(BoneWebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        // False tells the webview no new view will be created, so resultMsg is left unsent here.
        return false;
    }

    /**
     * Report a JavaScript console message to the embedding application.
     *
     * @param consoleMessage Object containing details of the console message.
     * @return true if the message is handled by the client.
     */
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // False leaves the console message unhandled, so the webview's own handling still applies.
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionRequest(final PermissionRequest request) {
        // Every web permission request is denied by default; override to grant. A null request
        // throws here.
        request.deny();
    }

    public void onPermissionRequestCanceled(PermissionRequest request) {

    }

    /**
     * Tell the client that a prompt has been canceled sothe client can hide the prompt object
     */
    public void onGeolocationPermissionsHidePrompt() {
    }

    /**
     * @param origin
     * @param callback
     */
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
    }

    /**
     * Tell the client to display a javascript alert dialog. If the client
     * returns true, webview will assume that the client will handle the
     * dialog. If the client returns false, it will continue execution.
     *
     * @param view    The BoneWebView that initiated the callback.
     * @param url     The url of the page requesting the dialog.
     * @param message Message to be displayed in the window.
     * @param result  A JsResult to confirm that the user hit enter.
     * @return boolean Whether the client will handle the alert dialog.
     */
    public boolean onJsAlert(BoneWebView view, String url, String message, BoneJsResult result) {
        // False means the client does not take the alert, so the webview continues with its own
        // handling and result is not touched.
        return false;
    }



    /**
     * As with onJsAlert, false leaves the confirm dialog to the webview and result untouched.
     */
    public boolean onJsConfirm(BoneWebView view, String url, String message, BoneJsResult result) {
        return false;
    }

    /**
     * As with onJsAlert, false leaves the prompt to the webview; defaultValue and result are not
     * used here.
     */
    public boolean onJsPrompt(BoneWebView view, String url, String message, String defaultValue,
                              BoneJsPromptResult result) {
        return false;
    }

    /**
     * Tell the client to show a file chooser. This is called to handle HTML
     * forms with 'file' input type, in response to the user pressing the
     * "Select File" button. To cancel the request, call
     * filePathCallback.onReceiveValue(null) and return true.
     */
    public boolean onShowFileChooser(BoneWebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // False declines to show a chooser; filePathCallback is never called by this default.
        return false;
    }
}
