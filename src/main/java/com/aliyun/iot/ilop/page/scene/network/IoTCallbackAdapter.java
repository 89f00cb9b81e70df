/*
 * Base class for repository callbacks that turn a ResponseModel into a typed result T and pass it
 * to onResponse on success or to onFailureOverrideThis on any failure. The constructor reads T
 * from the subclass's generic superclass, so an instance has to be made as a subclass that fixes
 * T, for example an anonymous IoTCallbackAdapter<Foo>. When mRunOnUIThread is true, which is the
 * default, both outcomes are posted to the main thread; otherwise they run on the calling thread.
 * Responses with a code other than 200 always go through the main thread to serverPostMessage,
 * which subclasses may override.
 */
package com.aliyun.iot.ilop.page.scene.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.data.ResponseModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class IoTCallbackAdapter<T> extends IotCallbackBase<T> {


    public boolean mRunOnUIThread;
    public Type mType;


    public IoTCallbackAdapter(Context context) {
        this(context, true);
    }

    public IoTCallbackAdapter(Context context, boolean runOnUIThread) {
        super(context);
        mRunOnUIThread = runOnUIThread;
        // Needs the runtime class's direct superclass to be this type with a concrete argument; a
        // raw subclass makes the cast fail, and a deeper subclass may yield a type variable.
        Type genType = getClass().getGenericSuperclass();
        Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
        mType = params[0];
    }


    @Override
    public void onFail(Exception e) {
        requestError(e);
    }

    @Override
    public void onSuccess(ResponseModel responseModel) {
        if (responseModel.code == 200) {
            if (responseModel.data != null) {
                // When T is a Class and the data is already an instance of it, the object is
                // reused; for example, T of JSONObject with JSONObject data skips parsing. Any
                // other data is printed to text and parsed into mType with field order kept.
                T t = mType instanceof Class && ((Class<?>) mType).isInstance(responseModel.data) ? (T) responseModel.data
                        : JSON.parseObject(responseModel.data.toString(), mType, Feature.OrderedField);
                if (t == null) {
                    requestError(new Exception("json parsing failure"));
                } else {
                    requestSuccess(t);
                }
            } else {
                requestError(new Exception("no data"));
            }
        } else {
            // Posted to the main thread whatever mRunOnUIThread says; when it is true,
            // requestError posts again, so onFailureOverrideThis runs one message later.
            ThreadPool.MainThreadHandler.getInstance().post(() -> dispatchServerMessage(responseModel));
        }
    }

    private void dispatchServerMessage(ResponseModel responseModel) {
        serverPostMessage(responseModel);
    }

    /**
     * Overridable hook for server error codes; by default it wraps localizedMsg in an Exception
     * and reports it as a failure.
     */
    public void serverPostMessage(ResponseModel responseModel) {
        requestError(new Exception(responseModel.localizedMsg));
    }

    private void requestError(Exception e) {
        if (mRunOnUIThread) {
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onFailureOverrideThis(e);
                }
            });
        } else {
            onFailureOverrideThis(e);
        }
    }

    private void requestSuccess(T data) {
        if (mRunOnUIThread) {
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    onResponse(data);
                }
            });
        } else {
            onResponse(data);
        }
    }

}
