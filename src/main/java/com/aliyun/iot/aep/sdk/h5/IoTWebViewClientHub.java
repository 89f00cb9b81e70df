/*
 * Fans each page-load callback out to two BoneWebViewClient instances: an internal client fixed at
 * construction and an optional custom client installed later through setCustomClient. Notification
 * callbacks such as onPageStarted or onReceivedError run the internal client first and then the
 * custom one. Decision callbacks let the internal client answer first and ask the custom client
 * only when the internal one declined by returning null or false. Exceptions from the custom
 * client are caught and logged so they never reach the caller, while the internal client's
 * exceptions are not caught.
 */
package com.aliyun.iot.aep.sdk.h5;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

public class IoTWebViewClientHub extends BoneWebViewClient {

    public static final String TAG = "IoTWebViewClientHub";

    /**
     * Receives every callback first and unconditionally; it is never null-checked, so it must be a
     * non-null client before any callback arrives.
     */
    public BoneWebViewClient internalClient;
    // custom client by user
    public BoneWebViewClient customClient;

    /**
     * Only the internal client is supplied here; customClient starts as null, so until
     * setCustomClient runs the hub behaves like the internal client alone.
     */
    public IoTWebViewClientHub(BoneWebViewClient webViewClient){
        internalClient = webViewClient;
    }

    public BoneWebViewClient getCustomClient() {
        return customClient;
    }

    @Override
    public void onLoadResource(BoneWebView webView, String url) {
        // The internal client runs outside the try block, so an exception from it propagates and
        // the custom client is skipped for this event.
        internalClient.onLoadResource(webView, url);

        if(customClient != null){
            try {
                customClient.onLoadResource(webView, url);
            } catch (Exception e) {
                // A failing custom client only costs a log line and a printed stack trace; the
                // callback itself returns normally.
                ALog.e(TAG, "exception happens when call BoneWebViewClient.onLoadResource():");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageCommitVisible(BoneWebView webView, String url) {
        internalClient.onPageCommitVisible(webView ,url);

        if(customClient != null){
            try {
                customClient.onPageCommitVisible(webView ,url);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewClient.onPageCommitVisible(BoneWebView webView, String url):");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageFinished(BoneWebView webView, String url) {
        internalClient.onPageFinished(webView ,url);

        if(customClient != null){
            try {
                customClient.onPageFinished(webView ,url);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewClient.onPageFinished(BoneWebView webView, String url):");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageStarted(BoneWebView webView, String url, Bitmap favicon) {
        // The favicon is passed to both clients as received, null included.
        internalClient.onPageStarted(webView ,url ,favicon);

        if(customClient != null){
            try {
                customClient.onPageStarted(webView ,url ,favicon);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewClient.onPageStarted(BoneWebView webView, String url, Bitmap favicon):");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceivedError(BoneWebView webView, int errorCode, String description, String failingUrl) {
        // Both clients get the same error arguments; the custom client runs afterward and cannot
        // change what the internal client saw.
        internalClient.onReceivedError(webView ,errorCode ,description ,failingUrl);

        if(customClient != null){
            try {
                customClient.onReceivedError(webView ,errorCode ,description ,failingUrl);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewClient.onReceivedError(BoneWebView webView, int errorCode, String description, String failingUrl):");
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onReceivedHttpError(BoneWebView webView, WebResourceRequest request, WebResourceResponse errorResponse) {
        internalClient.onReceivedHttpError(webView ,request ,errorResponse);

        if(customClient != null){
            try {
                customClient.onReceivedHttpError(webView ,request ,errorResponse);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewClient.onReceivedHttpError(BoneWebView webView, WebResourceRequest request, WebResourceResponse errorResponse):");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScaleChanged(BoneWebView webView, float oldScale, float newScale) {
        internalClient.onScaleChanged(webView ,oldScale ,newScale);

        if(customClient != null){
            try {
                customClient.onScaleChanged(webView ,oldScale ,newScale);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewClient.onScaleChanged(BoneWebView webView, float oldScale, float newScale):");
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any earlier custom client, or removes it when given null; each callback reads this
     * field at call time, so the change applies from the next callback on.
     */
    public void setCustomClient(BoneWebViewClient webViewClient) {
        customClient = webViewClient;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(BoneWebView webView, String url) {
        WebResourceResponse webResourceResponse = internalClient.shouldInterceptRequest(webView ,url);
        // The first non-null response wins: if the internal client supplies one, the custom client
        // is not asked. If the custom client throws, the result stays null and the request is
        // loaded without interception.
        if(webResourceResponse == null && customClient != null){
            try {
                webResourceResponse = customClient.shouldInterceptRequest(webView ,url);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewClient.shouldInterceptRequest(BoneWebView webView, String url):");
                e.printStackTrace();
            }
        }

        return webResourceResponse;
    }

    @Override
    public boolean shouldOverrideUrlLoading(BoneWebView webView, String url) {
        boolean ret = internalClient.shouldOverrideUrlLoading(webView ,url);
        // Example: internal returns true, so the custom client is skipped and true is returned;
        // internal false and custom true gives true; internal false and custom throwing gives
        // false, because ret keeps the internal answer.
        if(ret == false && customClient != null){
            try {
                ret = customClient.shouldOverrideUrlLoading(webView ,url);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewClient.shouldOverrideUrlLoading(BoneWebView webView, String url):");
                e.printStackTrace();
            }
        }

        return ret;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(BoneWebView webView, WebResourceRequest request) {
        WebResourceResponse webResourceResponse = internalClient.shouldInterceptRequest(webView ,request);
        // Same null-means-declined rule as the String overload, applied to the request-object
        // form.
        if(webResourceResponse == null && customClient != null){
            try {
                webResourceResponse = customClient.shouldInterceptRequest(webView ,request);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewClient.shouldInterceptRequest(BoneWebView webView, WebResourceRequest request):");
                e.printStackTrace();
            }
        }

        return webResourceResponse;
    }

    @Override
    public boolean shouldOverrideUrlLoading(BoneWebView webView, WebResourceRequest request) {
        boolean ret = internalClient.shouldOverrideUrlLoading(webView ,request);
        // Mirrors the String overload: the custom client decides only URLs the internal client
        // left to default handling, and a throwing custom client leaves the result false.
        if(ret == false && customClient != null){
            try {
                ret = customClient.shouldOverrideUrlLoading(webView ,request);
            } catch (Exception e) {
                ALog.e(TAG, "exception happens when call BoneWebViewClient.shouldOverrideUrlLoading(BoneWebView webView, WebResourceRequest request):");
                e.printStackTrace();
            }
        }

        return ret;
    }
}
