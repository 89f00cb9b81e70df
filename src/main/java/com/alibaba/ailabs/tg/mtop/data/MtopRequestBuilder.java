/*
 * Holds the parts of one request: the data object, the response listener, the output class and a
 * caller flag, each set and read through plain accessors. The listener setter wraps a non-null
 * listener in an OnResponseListenerProxy before storing it.
 */
package com.alibaba.ailabs.tg.mtop.data;

import com.alibaba.ailabs.tg.mtop.OnResponseListener;
import com.alibaba.ailabs.tg.mtop.OnResponseListenerProxy;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopRequestBuilder {

    public IMTOPDataObject mMtopRequest;
    public OnResponseListener mOnResponseListener;
    public Class<?> mOutClass;
    public int mUserFlag;

    public IMTOPDataObject getMtopRequest() {
        return mMtopRequest;
    }

    public OnResponseListener getOnResponseListener() {
        return mOnResponseListener;
    }

    public Class<?> getOutClass() {
        return mOutClass;
    }

    public int getUserFlag() {
        return mUserFlag;
    }

    public void setMtopRequest(IMTOPDataObject mtopRequest) {
        mMtopRequest = mtopRequest;
    }

    public void setOnResponseListener(OnResponseListener l) {
        // A null listener is stored as null rather than wrapped, so the getter returns the proxy,
        // not the listener passed in.
        mOnResponseListener = l != null ? new OnResponseListenerProxy(l) : null;
    }

    public void setOutClass(Class<?> outClass) {
        mOutClass = outClass;
    }

    public void setUserFlag(int userFlag) {
        mUserFlag = userFlag;
    }
}
