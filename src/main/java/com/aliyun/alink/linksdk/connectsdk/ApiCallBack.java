package com.aliyun.alink.linksdk.connectsdk;

/**
 * The answer of a request ApiHelper sent. A subclass that names its type (new ApiCallBack<Foo>(){})
 * gets the answer's data as a Foo; a raw one gets the data as JSON text.
 */
public abstract class ApiCallBack<T> {
    public abstract void onSuccess(T response);

    public abstract void onFail(int code, String message);
}
