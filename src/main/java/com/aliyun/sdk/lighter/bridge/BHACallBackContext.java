/*
 * Carries who made one page-to-native bridge call and sends its answer back. Every success and
 * error overload narrows to one string. If a callback is set for that outcome, the string goes to
 * it. Otherwise callPage runs script in the web view that calls window.bha.onSuccess or onFailure
 * with the token and the string. fireEvent is separate from answering a call: it dispatches a DOM
 * event that carries raw JSON data.
 */
package com.aliyun.sdk.lighter.bridge;

import android.text.TextUtils;

import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

import org.json.JSONObject;

/**
 * Answers one bridge call of a page: through the call's callbacks when it has them, otherwise as
 * script run in the page (window.bha.onSuccess / onFailure with the call's token). Also fires page
 * events.
 */
public class BHACallBackContext {
    public IBHAWebView webview;
    public String token;
    public String objectName;
    public String methodName;
    public String instancename;
    public IBHAJsApiSucceedCallBack succeedCallBack;
    public IBHAJsApiFailedCallBack failedCallBack;

    /**
     * With only the web view, the token stays null, so callPage passes the JavaScript string
     * "null" as the token.
     */
    public BHACallBackContext(IBHAWebView webview) {
        this.webview = webview;
    }

    public BHACallBackContext(IBHAWebView webview, String token, String objectName, String methodName,
                              IBHAJsApiSucceedCallBack succeedCallBack, IBHAJsApiFailedCallBack failedCallBack) {
        this.webview = webview;
        this.token = token;
        this.objectName = objectName;
        this.methodName = methodName;
        this.succeedCallBack = succeedCallBack;
        this.failedCallBack = failedCallBack;
    }

    public IBHAWebView getWebview() {
        return webview;
    }

    public String getToken() {
        return token;
    }

    public void setInstancename(String instancename) {
        this.instancename = instancename;
    }

    public void success() {
        BHAResult result = new BHAResult();
        result.setSuccess();
        success(result);
    }

    /**
     * Marks the result as a success even if the caller set another code, then sends its JSON text.
     */
    public void success(BHAResult result) {
        result.setSuccess();
        success(result.toJsonString());
    }

    public void success(String result) {
        if (succeedCallBack != null) {
            succeedCallBack.succeed(result);
        } else {
            callPage("onSuccess", result);
        }
    }

    /**
     * Sends a fresh BHAResult, whose default code gives {"ret":"BHA_FAILED"}.
     */
    public void error() {
        error(new BHAResult());
    }

    public void error(BHAResult result) {
        error(result.toJsonString());
    }

    public void error(String reason) {
        if (failedCallBack != null) {
            failedCallBack.fail(reason);
        } else {
            callPage("onFailure", reason);
        }
    }

    /**
     * Dispatches a document event of that name to the page, its data as the event's param.
     */
    public void fireEvent(String event, String jsonData) {
        if (webview == null || TextUtils.isEmpty(event)) {
            return;
        }
        // The data is pasted into the script as it is, so it must be a valid JavaScript expression
        // such as a JSON object; empty or null data becomes {}.
        String data = TextUtils.isEmpty(jsonData) ? "{}" : jsonData;
        // quote escapes the event name into a string literal, so quotes in it can't end the script
        // early.
        webview.evaluateJavascript("javascript:(function(){var ev=document.createEvent('Events');ev.initEvent("
                + JSONObject.quote(event) + ",false,true);ev.param=" + data + ";document.dispatchEvent(ev);})();");
    }

    public final void callPage(String method, String payload) {
        if (webview == null) {
            return;
        }
        // The script checks that window.bha and the method exist, so a page without that object
        // gets no script error. Both arguments are quoted string literals.
        webview.evaluateJavascript("javascript:window.bha&&window.bha." + method + "&&window.bha." + method + "("
                + JSONObject.quote(String.valueOf(token)) + "," + JSONObject.quote(String.valueOf(payload)) + ");");
    }
}
