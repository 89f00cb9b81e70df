/*
 * Base Handler that routes messages to abstract hooks for request start, success, failure and
 * custom messages, passing the sub-code from arg1 together with the full Message. The view is held
 * only through a WeakReference, so queued messages do not keep an activity or fragment reachable.
 * Subclasses fetch it with getIViewOpe, which returns null once the view has been collected.
 */
package com.aliyun.iot.ilop.page.message.base;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class AHandler<T extends IBaseViewOpe> extends Handler {
    public static final int startRequestCode = 29696;
    public static final int startLoadMoreRequestCode = 29697;
    public static final int sucessRequestCode = 29185;
    public static final int sucessSimpleCode = 29184;
    public static final int customMessage = 29952;
    public static final int errorRequestCode = 0x7404;
    public static final int errorDataNullCode = 0x7405;
    public static final int errorParseCode = 0x7406;



    public WeakReference<T> mActivityFragmentWeakReference;

    public AHandler(T activityOrFragment) {
        mActivityFragmentWeakReference = new WeakReference(activityOrFragment);
    }

    public T getIViewOpe() {
        return mActivityFragmentWeakReference.get();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Only four of the what constants are dispatched here; a message with any other what
        // matches no case and is passed over.
        switch (msg.what) {
            case startRequestCode://网络请求前
                handlePreStartRequest();
                break;
            case sucessRequestCode:
                int code = msg.arg1;
                handleRequestSucess(code, msg);

                break;
            case errorRequestCode:
                int errorCode = msg.arg1;
                handleRequestFail(errorCode, msg);
                break;
            case customMessage:
                int customWhat = msg.arg1;
                handleCustomMessage(customWhat, msg);
                break;
        }


    }

    public abstract void handleCustomMessage(int customWhat, Message msg);

    /**
     * 网络请求准备
     */
    public abstract void handlePreStartRequest();

    /**
     * 网络请求成功
     */
    public abstract void handleRequestSucess(int code, Message msg);

    /**
     * 网络请求失败
     */
    public abstract void handleRequestFail(int errorCode, Message msg);

    /**
     * Clears the reference field itself; setActivityorFrgment wraps a new view in a fresh
     * WeakReference.
     */
    public void recycler() {
        mActivityFragmentWeakReference = null;
    }

    public void setActivityorFrgment(T mActivity) {
        mActivityFragmentWeakReference = new WeakReference(mActivity);
    }
}
