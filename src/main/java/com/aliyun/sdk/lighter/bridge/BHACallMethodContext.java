package com.aliyun.sdk.lighter.bridge;

import com.aliyun.sdk.lighter.webview.protocol.IBHAWebView;

import java.lang.reflect.Method;

/**
 * One call from a page: object, method, parameters and token, the page's web view, what answers
 * it, and what was found to run it.
 */
public class BHACallMethodContext {
    public IBHAWebView webview;
    public String objectName;
    public String methodName;
    public String params;
    public String token;
    public Object classinstance;
    public Method method;
    public IBHAJsApiSucceedCallBack succeedCallBack;
    public IBHAJsApiFailedCallBack failedCallBack;
}
