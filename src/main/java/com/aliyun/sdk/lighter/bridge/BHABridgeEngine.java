/*
 * Exposes JavaScript-callable methods to a web view and routes native calls from the page.
 * nativeCall splits a dotted name into object and method, fills a BHACallMethodContext with
 * success and failure callbacks, and hands it to BHAJSBridge on a shared thread pool. The
 * callbacks escape the result and build a javascript: URL that calls window.bha.onSuccess or
 * onFailure. That URL is always evaluated on the main thread, either directly or by posting to the
 * web view's view.
 */
package com.aliyun.sdk.lighter.bridge;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.sdk.lighter.context.BHAEnvironment;
import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BHABridgeEngine implements Serializable {

    /**
     * Static, so every engine shares it. The queue is unbounded, so once the five core threads are
     * busy, new calls wait in the queue.
     */
    public static ExecutorService sExecutors = new ThreadPoolExecutor(5, 25, 5, TimeUnit.SECONDS
            , new LinkedBlockingQueue<Runnable>());

    public IBHAWebView mWebview = null;

    public BHABridgeEngine(IBHAWebView bhaWebView) {
        mWebview = bhaWebView;
        try {
            ((ThreadPoolExecutor)sExecutors).allowCoreThreadTimeOut(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String version() {
        ALog.e("BHAJSPlugin", "BHAJSPlugin" + " BHA version 1.0.0");
        return "1.0.0";
    }

    @JavascriptInterface
    public String environment() {
        return BHAEnvironment.getBHAEnvironment(mWebview.getContext()).toString();

    }

    @JavascriptInterface
    public String prefetchData() {
        // Returns null when the web view has no options bundle. Otherwise each bundle entry is
        // wrapped into JSON and the object is returned as text.
        Bundle bundle = mWebview.getOptions();
        if (bundle == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        for (String key : bundle.keySet()) {
            bundle.get(key);
            try {
                // A key whose put throws is logged and skipped, and the remaining keys are still
                // added.
                jsonObject.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject.toString();
    }

    @JavascriptInterface
    public void nativeCall(String name, final String param, final String reqId, final String methodArgs) {

        final BHACallMethodContext context = new BHACallMethodContext();
        // For example, "Device.getInfo" gives object "Device" and method "getInfo". "a.b.c" or a
        // name without a dot gives a BHA_NO_HANDLER failure to the page.
        String[] objectName = name.split("\\.");
        if (objectName == null || objectName.length != 2) {

            BHAResult result = new BHAResult();
            result.setResult("BHA_NO_HANDLER");

            BHACallBackContext callBackContext = new BHACallBackContext(mWebview, reqId, "",
                    "", null, null);
            callBackContext.error(result);
            return;
        } else {
            context.objectName = objectName[0];
            context.methodName = objectName[1];
        }

        context.webview = mWebview;
        context.token = reqId;
        context.params = param;
        // Null or empty params become "{}", so the handler always receives a JSON object text.
        if (TextUtils.isEmpty(param)) {
            context.params = "{}";
        }

        ALog.i("BHAJSBridge", "new bridge, reqId=[" + reqId + "] name : " + name
                + " param : " + param);

        context.succeedCallBack = new IBHAExtJsApiSuccessCallBack() {

            @Override
            public void succeed(String retstr) {
                ALog.i("BHAJSBridge", "succeed callback for reqId " + reqId + " retstr : "
                        + retstr);
                if (TextUtils.isEmpty(retstr)) {
                    retstr = "{}";
                }

                // Escaping must happen before the text is placed inside the single-quoted
                // JavaScript string below.
                retstr = formatJsonString(retstr);
                final String js = getCallbackJs(true, reqId, retstr);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mWebview) {
                            mWebview.evaluateJavascript(js);
                            ALog.i("BHAJSBridge", "succeed for reqId " + reqId + " over");
                        }
                    }
                });
            }

            @Override
            public void successAndKeepAlive(String result) {

                if (TextUtils.isEmpty(result)) {
                    result = "{}";
                }

                result = formatJsonString(result);
                // The third argument, true, is what separates a keep-alive success from a normal
                // one.
                final String js = "javascript:window.bha&&window.bha.onSuccess&&" +
                        "window.bha.onSuccess('" + formatJsonString(String.valueOf(reqId)) + "','"
                        + result + "', true);";
                ALog.i("BHAJSBridge", "successAndKeepAlive callback for reqId " + reqId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mWebview) {
                            mWebview.evaluateJavascript(js);
                            ALog.i("BHAJSBridge", "successAndKeepAlive for reqId " + reqId + " over");
                        }
                    }
                });
            }
        };

        context.failedCallBack = new IBHAJsApiFailedCallBack() {
            @Override
            public void fail(String reason) {
                if (TextUtils.isEmpty(reason)) {
                    reason = "{}";
                }

                reason = formatJsonString(reason);
                final String js = getCallbackJs(false, reqId, reason);

                ALog.i("BHAJSBridge", "fail callback for reqId " + reqId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mWebview) {
                            mWebview.evaluateJavascript(js);
                            ALog.i("BHAJSBridge", "fail callback for reqId " + reqId + " over!");
                        }
                    }
                });
            }
        };

        // The handler runs off the main thread and may call back from any thread, which is why
        // each callback goes through runOnUiThread.
        sExecutors.submit(new Runnable() {
            @Override
            public void run() {
                BHAJSBridge.getInstance().callMethod(context, methodArgs);
            }
        });
    }

    private String formatJsonString(String result) {
        if (result.contains("\u2028")) {
            try {
                result = result.replace("\u2028", "\\u2028");
            } catch (Exception e) {
            }
        }

        if (result.contains("\u2029")) {
            try {
                result = result.replace("\u2029", "\\u2029");
            } catch (Exception e) {
            }
        }
        return result.replace("\\", "\\\\").replace("'", "\\'");
    }

    private String getCallbackJs(boolean bSuccess, String reqId, String result) {

        // A null reqId becomes the text "null".
        reqId = formatJsonString(String.valueOf(reqId));
        if (bSuccess) {
            return "javascript:window.bha&&window.bha.onSuccess&&" +
                    "window.bha.onSuccess('" + reqId + "','" + result + "');";
        }

        return "javascript:window.bha&&window.bha.onFailure&&" +
                "window.bha.onFailure('" + reqId + "','" + result + "');";
    }

    private void runOnUiThread(Runnable runnable) {
        try {
            // On the main thread the runnable runs at once. From other threads it is posted to the
            // web view's view. If there is no web view, it is dropped, and any throwable is
            // printed rather than rethrown.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                runnable.run();
            } else if (null != mWebview) {
                mWebview.getView().post(runnable);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
