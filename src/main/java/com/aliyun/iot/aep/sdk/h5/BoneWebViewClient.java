package com.aliyun.iot.aep.sdk.h5;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * a simple webview client.
 */
public class BoneWebViewClient {

    /**
     * Give the host application a chance to take over the control when a new
     * url is about to be loaded in the current WebView.
     *
     * @param view The WebView that is initiating the callback.
     * @param url  The url to be loaded.
     * @return True if WebView should not load the url. Otherwise, return false.
     * @deprecated Use shouldOverrideUrlLoading(BoneWebView view, WebResourceRequest request)
     */
    @Deprecated
    public boolean shouldOverrideUrlLoading(BoneWebView view, String url) {
        // False lets the webview load the url itself. The request-based overload delegates here,
        // so overriding this one also covers API 21 and later.
        return false;
    }
    /**
     * Give the host application a chance to take over the control when a new
     * url is about to be loaded in the current BoneWebView.
     *
     * @param view    The BoneWebView that is initiating the callback.
     * @param request Object containing the details of the request.
     * @return True if the host application wants to leave the current BoneWebView
     * and handle loading the URL itself, otherwise return false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(BoneWebView view, WebResourceRequest request) {
        // By default, delegate to shouldOverrideUrlLoading(BoneWebView, String)
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    /**
     * a callback for on page started.
     * @param view
     * @param url
     * @param favicon
     */
    public void onPageStarted(BoneWebView view, String url, Bitmap favicon) { }

    /**
     * a callback for on page finished(loaded).
     * @param view
     * @param url
     */
    public void onPageFinished(BoneWebView view, String url) { }

    /**
     * a callback when request a resource.
     * @param view
     * @param url
     */
    public void onLoadResource(BoneWebView view, String url) { }

    /**
     * a callback when page become visible.
     * @param view
     * @param url
     */
    public void onPageCommitVisible(BoneWebView view, String url) { }

    /**
     * Notify the host application of a resource request and allow the
     * application to return the data.
     * @param view The WebView that is initiating the callback.
     * @param url  The raw url of the resource.
     * @return A {@link WebResourceResponse} containing the response data, or null if the
     * WebView should load the resource itself.
     * @deprecated Use BoneWebViewClient#shouldInterceptRequest(BoneWebView, WebResourceRequest)
     */
    @Deprecated
    public WebResourceResponse shouldInterceptRequest(BoneWebView view, String url) {
        // Null means the webview loads the resource itself. The request overload delegates here,
        // so this may be called off the UI thread.
        return null;
    }
    /**
     * Notify the host application of a resource request and allow the
     * application to return the data.  If the return value is null, the WebView
     * will continue to load the resource as usual. Otherwise, the return
     * response and data will be used.  NOTE: This method is called on a thread
     * other than the UI thread so clients should exercise caution
     * when accessing private data or the view system.
     * @param view    The BoneWebView that is initiating the callback.
     * @param request Object containing the details of the request.
     * @return A WebResourceResponse containing the response information or null if the WebView
     * should load the resource itself.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(BoneWebView view, WebResourceRequest request) {
        // Converting the request Uri to a string keeps subclasses that override only the
        // deprecated overload working; request must be non-null.
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    /**
     * 处理按键事件
     * @param view
     * @param event
     */
    public boolean shouldOverrideKeyEvent(BoneWebView view, KeyEvent event) {
        // False leaves the key event to the webview.
        return false;
    }

    /**
     * As the host application if the browser should resend data as the
     * requested page was a result of a POST. The default is to not resend the
     * data.
     * @param view          The BoneWebView that sent the message.
     * @param dontResend    The message to send if the browser should not resend
     * @param resend        The message to send if the browser should resend data.
     */
    public void onFormResubmission(BoneWebView view, Message dontResend,
                                   Message resend) {
        // One of the two messages must be sent or the form load stays pending; sending dontResend
        // keeps the default of not resending POST data.
        dontResend.sendToTarget();
    }

    /**
     * Notify the host application to update its visited links database.
     * @param view          The BoneWebView that is initiating the callback.
     * @param url           The url being visited.
     * @param isReload      True if this url is being reloaded.
     */
    public void doUpdateVisitedHistory(BoneWebView view, String url,
                                       boolean isReload) {
    }

    /**
     * Notify the host application that the SSL error.
     * @param view             The WebView that is initiating the callback.
     * @param handler          An SslErrorHandler object that will handle the user's response.
     * @param error            The SSL error object.
     */
    public void onReceivedSslError(BoneWebView view, SslErrorHandler handler,
                                   SslError error) {
        // Cancelling aborts the load on any SSL error, so by default a page with an invalid
        // certificate is not shown. An override must call either cancel or proceed.
        handler.cancel();
    }

    /**
     * Notify the host application to handle an authentication request.
     * @param view          The WebView that is initiating the callback.
     * @param handler       The HttpAuthHandler that will handle the user's response.
     * @param host          The host that required the credentials.
     * @param realm         The realm for which the credentials apply.
     */
    public void onReceivedHttpAuthRequest(BoneWebView view, HttpAuthHandler handler, String host, String realm) {
        // Cancelling declines authentication, so by default pages that require credentials fail to
        // load.
        handler.cancel();
    }

    /**
     * Empty by default, so load errors are not reported anywhere unless overridden.
     */
    public void onReceivedError(BoneWebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * Notify the host application that an HTTP error has occured during loading. These errors are
     * usually errors with the client.
     *
     * @param view The WebView that is initiating the callback.
     * @param request The originating request.
     * @param errorResponse Information about the error occured.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedHttpError(BoneWebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // default implementation.
    }

    public void onScaleChanged(BoneWebView view, float oldScale, float newScale) {
    }

    /**
     * Notify the host application that a key was not handled by the WebView.
     * @param view          The BoneWebView that initiated the callback.
     * @param event         the {@link android.view.KeyEvent} that was not dispatched.
     */
    public boolean onUnhandledKeyEvent(BoneWebView view, KeyEvent event) {
        // False reports the key as not handled by this client.
        return false;
    }

    /**
     * Notify the host application that the client responded to a request to process certificate.
     *
     * @param view The WebView that is initiating the callback.
     * @param request The ClientCertRequest object originated from the request to
     *            process the certificate.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedClientCertRequest(BoneWebView view, ClientCertRequest request) {
        // Cancelling declines to supply a client certificate; the webview keeps this choice for
        // later requests.
        request.cancel();
    }
}
