/*
 * Adapts the platform WebViewClient callbacks to a BoneWebViewClient. Each overridden callback
 * forwards its arguments to the matching BoneWebViewClient method, but passes the stored
 * BoneWebView in place of the platform WebView it received. Every forwarded call is wrapped so
 * that an exception from the BoneWebViewClient side is logged and swallowed instead of reaching
 * the WebView; callbacks that return a value then fall back to the default WebViewClient result.
 * Some callbacks run the default implementation first and then forward, some only forward, and two
 * only run the default without forwarding. Both fields are set once by the constructor and read by
 * every forwarding callback.
 */
package com.aliyun.iot.aep.sdk.h5;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

/**
 * 兼容BoneWebViewClient 回调 ，ioTWevView 转BoneWebView 转BoneWebViewClient
 */
public class SystemWebViewClient extends WebViewClient {
    /**
     * View handed to every forwarded BoneWebViewClient callback instead of the platform WebView
     * argument, so the receiver works with the BoneWebView wrapper.
     */
    public BoneWebView webView;
    /**
     * Receiver of all forwarded callbacks. If it is null, each forwarding call throws a
     * NullPointerException that the surrounding catch logs, and only the default-handling parts of
     * each callback take effect.
     */
    public BoneWebViewClient boneWebViewClient;

    public SystemWebViewClient(BoneWebView webView, BoneWebViewClient boneWebViewClient) {
        this.webView = webView;
        this.boneWebViewClient = boneWebViewClient;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // The default implementation runs before forwarding, so it has already happened even if
        // the BoneWebViewClient call below throws.
        super.doUpdateVisitedHistory(view, url, isReload);
        try {
            boneWebViewClient.doUpdateVisitedHistory(webView, url, isReload);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.doUpdateVisitedHistory(WebView view, String url, boolean isReload)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // super is not called here, so the default WebViewClient handling of the two messages does
        // not run; replying with dontResend or resend is left to the BoneWebViewClient.
        try {
            boneWebViewClient.onFormResubmission(webView, dontResend, resend);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.onFormResubmission(WebView view, Message dontResend, Message resend)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        try {
            boneWebViewClient.onLoadResource(webView, url);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.onLoadResource(WebView view, String url)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        try {
            boneWebViewClient.onPageCommitVisible(webView, url);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.onPageCommitVisible(WebView view, String url)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // As in the other default-first callbacks, an exception from the BoneWebViewClient cannot
        // undo the default handling that already ran above.
        super.onPageFinished(view, url);
        try {
            boneWebViewClient.onPageFinished(webView, url);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.onPageFinished(WebView view, String url)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        try {
            boneWebViewClient.onPageStarted(webView, url, favicon);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.onPageStarted(WebView view, String url, Bitmap favicon)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        try {
            // No super call: the certificate request is passed through untouched and answering it
            // is left to the BoneWebViewClient.
            boneWebViewClient.onReceivedClientCertRequest(webView, request);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.onReceivedClientCertRequest(WebView view, ClientCertRequest request)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        try {
            boneWebViewClient.onReceivedError(webView, errorCode, description, failingUrl);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.onReceivedError(WebView view, int errorCode, String description, String failingUrl)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        try {
            // No super call: the default handling of the auth handler does not run, so the
            // BoneWebViewClient decides how the handler is answered.
            boneWebViewClient.onReceivedHttpAuthRequest(webView, handler, host, realm);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                    WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        try {
            boneWebViewClient.onReceivedHttpError(webView, request, errorResponse);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        // Not forwarded to the BoneWebViewClient; only the default handling runs.
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        try {
            // No super call: proceeding or cancelling on the SSL handler is left entirely to the
            // BoneWebViewClient.
            boneWebViewClient.onReceivedSslError(webView, handler, error);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)", e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Not forwarded to the BoneWebViewClient; the default WebViewClient result is returned as
        // is.
        return super.onRenderProcessGone(view, detail);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        try {
            boneWebViewClient.onScaleChanged(webView, oldScale, newScale);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.onScaleChanged(WebView view, float oldScale, float newScale)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        // Starts false so that, when the BoneWebViewClient call throws, the event still goes to
        // the default handler below.
        boolean isConsumed = false;
        try {
            isConsumed = boneWebViewClient.onUnhandledKeyEvent(webView, event);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.onUnhandledKeyEvent(WebView view, KeyEvent event)", e);
            e.printStackTrace();
        }
        // Default handling runs only when the BoneWebViewClient did not report the key as
        // consumed, for example after a false return or an exception.
        if (!isConsumed) {
            super.onUnhandledKeyEvent(view, event);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      String url) {
        try {
            // The BoneWebViewClient's result is returned as is, including null; super is reached
            // only when this call throws.
            return boneWebViewClient.shouldInterceptRequest(webView, url);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.shouldInterceptRequest(WebView view, String url)", e);
            e.printStackTrace();
        }
        // Reached only after the BoneWebViewClient call threw.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        try {
            return boneWebViewClient.shouldOverrideKeyEvent(webView, event);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.shouldOverrideKeyEvent(WebView view, KeyEvent event)", e);
            e.printStackTrace();
        }
        // On exception, false is returned, which lets the WebView handle the key itself.
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            // The BoneWebViewClient's decision is returned unchanged; super supplies the answer
            // only when this call throws.
            return boneWebViewClient.shouldOverrideUrlLoading(webView, url);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.shouldOverrideUrlLoading(WebView view, String url)", e);
            e.printStackTrace();
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame errors are forwarded, matching the legacy overload's behaviour.
        if (!request.isForMainFrame()) {
            return;
        }
        // The structured error is flattened into the (code, description, url) form, so the
        // BoneWebViewClient receives the same four-argument call as from the other onReceivedError
        // overload.
        int errorCode = error.getErrorCode();
        CharSequence description = error.getDescription();
        // A null description becomes the empty string, so the receiver never gets null here; the
        // same applies to a null URL two lines below.
        String descriptionStr = description == null ? "" : description.toString();
        Uri url = request.getUrl();
        String failingUrlStr = url == null ? "" : url.toString();
        // super is not called in this overload; the error is only passed on through the
        // legacy-shaped BoneWebViewClient method.
        try {
            boneWebViewClient.onReceivedError(webView, errorCode, descriptionStr, failingUrlStr);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.onReceivedError(WebView view, int errorCode, String description, String failingUrl)", e);
            e.printStackTrace();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      WebResourceRequest request) {
        try {
            // Same rule as the String variant: a null return from the BoneWebViewClient is passed
            // through, and super is used only after an exception.
            return boneWebViewClient.shouldInterceptRequest(webView, request);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.shouldInterceptRequest(WebView view, WebResourceRequest request)", e);
            e.printStackTrace();
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        try {
            // Same rule as the String variant: the BoneWebViewClient's answer wins, and super
            // decides only when that call throws.
            return boneWebViewClient.shouldOverrideUrlLoading(webView, request);
        } catch (Exception e) {
            ALog.e("SystemWebViewClient", "exception happens when call BoneWebViewClient.shouldOverrideUrlLoading(WebView view, WebResourceRequest request)", e);
            e.printStackTrace();
        }
        return super.shouldOverrideUrlLoading(view, request);
    }
}
