/*
 * Adapts Android's WebViewClient callbacks to a BoneWebViewClient, passing the BoneWebView given
 * at construction in place of the platform WebView each callback receives. Most callbacks run the
 * base class behaviour first and then forward to the client inside a try/catch that logs and
 * swallows any Exception, so a failing client does not propagate into the WebView. Callbacks that
 * return a value fall back to the base class result, or false, when the client throws. The
 * login-request and render-process-gone callbacks go only to the base class and never reach the
 * client.
 */
package com.aliyun.iot.aep.sdk.h5.impl;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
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

import com.aliyun.iot.aep.sdk.h5.BoneWebView;
import com.aliyun.iot.aep.sdk.h5.BoneWebViewClient;
import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

public class SystemWebViewClient extends WebViewClient {

    public static final String TAG = "SystemWebViewClient";

    /**
     * Handed to the client as its view argument in every forwarded callback; public and non-final,
     * so reassigning it changes what later callbacks report.
     */
    public BoneWebView parentView;
    /**
     * Receives the forwarded callbacks; if it is null, each call inside a try throws a
     * NullPointerException that the catch logs and swallows.
     */
    public BoneWebViewClient client;

    public SystemWebViewClient(BoneWebView parentView, BoneWebViewClient client) {
        this.parentView = parentView;
        this.client = client;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);

        // Catching here keeps a client failure from escaping into the WebView's callback; the base
        // behaviour above has already run.
        try {
            this.client.doUpdateVisitedHistory(this.parentView, url, isReload);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.doUpdateVisitedHistory(WebView view, String url, boolean isReload)", e);
            e.printStackTrace();
        }
    }

    /**
     * Super is not called because the base default answers with dontResend, which would settle the
     * request before the client could choose; if the client throws, neither Message is sent here.
     */
    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        try {
            this.client.onFormResubmission(this.parentView, dontResend, resend);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.onFormResubmission(WebView view, Message dontResend, Message resend)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);

        try {
            this.client.onLoadResource(this.parentView, url);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.onLoadResource(WebView view, String url)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);

        try {
            this.client.onPageCommitVisible(this.parentView, url);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.onPageCommitVisible(WebView view, String url)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        try {
            this.client.onPageFinished(this.parentView, url);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.onPageFinished(WebView view, String url)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        try {
            this.client.onPageStarted(this.parentView, url, favicon);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.onPageStarted(WebView view, String url, Bitmap favicon)", e);
            e.printStackTrace();
        }
    }

    /**
     * Super is skipped since the base implementation cancels the request, leaving the answer to
     * the client alone; if the client throws, the request is left unanswered by this method.
     */
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        try {
            this.client.onReceivedClientCertRequest(this.parentView, request);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.onReceivedClientCertRequest(WebView view, ClientCertRequest request)", e);
            e.printStackTrace();
        }
    }

    /**
     * Legacy error callback, forwarded unchanged.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        try {
            this.client.onReceivedError(this.parentView, errorCode, description, failingUrl);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.onReceivedError(WebView view, int errorCode, String description, String failingUrl)", e);
            e.printStackTrace();
        }
    }

    /**
     * As with the certificate request, the base default cancels the handler, so it is not called
     * and only the client answers.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        try {
            this.client.onReceivedHttpAuthRequest(this.parentView, handler, host, realm);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        try {
            this.client.onReceivedHttpError(this.parentView, request, errorResponse);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)", e);
            e.printStackTrace();
        }
    }

    /**
     * Handled only by the base class; the client never sees login requests.
     */
    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    /**
     * The base implementation cancels the handler, so calling super would block the page before
     * the client could proceed; if the client throws, the handler is neither proceeded nor
     * cancelled here.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        try {
            this.client.onReceivedSslError(this.parentView, handler, error);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)", e);
            e.printStackTrace();
        }
    }

    /**
     * Not forwarded; the return value is whatever the base class decides.
     */
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        return super.onRenderProcessGone(view, detail);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
        try {
            this.client.onScaleChanged(this.parentView, oldScale, newScale);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.onScaleChanged(WebView view, float oldScale, float newScale)", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
       // Stays false when the client throws, so the base handling below still runs; a client
       // returning true suppresses it.
       boolean back = false;

        try {
            back = this.client.onUnhandledKeyEvent(this.parentView, event);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.onUnhandledKeyEvent(WebView view, KeyEvent event)", e);
            e.printStackTrace();
        }

        if(!back){
            super.onUnhandledKeyEvent(view, event);
        }
    }

    /**
     * A null result from the client lets the WebView load the URL itself; on failure the base
     * result is used instead.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        try {
            return this.client.shouldInterceptRequest(this.parentView, url);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.shouldInterceptRequest(WebView view, String url)", e);
            e.printStackTrace();
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Returning false on failure lets the WebView handle the key as usual.
     */
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        try {
            return this.client.shouldOverrideKeyEvent(this.parentView, event);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.shouldOverrideKeyEvent(WebView view, KeyEvent event)", e);
            e.printStackTrace();

            return false;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            return this.client.shouldOverrideUrlLoading(this.parentView, url);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.shouldOverrideUrlLoading(WebView view, String url)", e);
            e.printStackTrace();
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Super is not called, and the base version of this overload would call the legacy one for
     * main-frame errors; skipping it means the client gets each main-frame error once, not twice.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame errors are forwarded, matching the legacy overload's behaviour.
        if (!request.isForMainFrame()) {
            return;
        }
        int errorCode = error.getErrorCode();
        // A null description becomes an empty string, so the client never gets null here; for
        // example error code -2 with no description arrives as (-2, "").
        String description = error.getDescription() == null ? "" : error.getDescription().toString();
        // Same null guard for the URL, giving the client an empty string rather than null.
        String failingUrl = request.getUrl() == null ? "" : request.getUrl().toString();

        try {
            this.client.onReceivedError(this.parentView, errorCode, description, failingUrl);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.onReceivedError(WebView view, int errorCode, String description, String failingUrl)", e);
            e.printStackTrace();
        }
    }

    /**
     * If the client throws, the base overload runs, which calls the string overload above with the
     * request's URL; that forwards to the client's string overload, and only if that also throws
     * does the base string result come back.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        try {
            return this.client.shouldInterceptRequest(this.parentView, request);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.shouldInterceptRequest(WebView view, WebResourceRequest request)", e);
            e.printStackTrace();

            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The fallback path is the same as for interception: the base version calls this class's
        // string overload, so the client gets a second chance through its string overload before
        // the base default is returned.
        try {
            return this.client.shouldOverrideUrlLoading(this.parentView, request);
        } catch (Exception e) {
            ALog.e(TAG, "exception happens when call BoneWebViewClient.shouldOverrideUrlLoading(WebView view, WebResourceRequest request)", e);
            e.printStackTrace();

            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
