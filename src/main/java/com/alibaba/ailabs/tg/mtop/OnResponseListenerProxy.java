/*
 * Wraps a response listener in a weak reference so a pending request does not keep it reachable.
 * Once the listener is collected, or if it was null, every call is a no-op. The plain callbacks
 * forward to any listener, while the extras variants reach only an AbstractOnResponseListener and
 * are dropped for other types.
 */
package com.alibaba.ailabs.tg.mtop;

import java.lang.ref.WeakReference;

import mtopsdk.mtop.domain.BaseOutDo;

public class OnResponseListenerProxy implements OnResponseListener {

    public WeakReference<OnResponseListener> mListener;

    public OnResponseListenerProxy(OnResponseListener listener) {
        // A null listener leaves mListener null, and get() then returns null.
        if (listener == null) {
            return;
        }
        mListener = new WeakReference<>(listener);
    }

    public OnResponseListener get() {
        return mListener != null ? mListener.get() : null;
    }

    public void onResponseFailed(int userFlag, String errorCode,
                                 String errorMsg) {
        OnResponseListener listener = get();
        if (listener != null) {
            listener.onResponseFailed(userFlag, errorCode, errorMsg);
        }
    }

    public void onResponseSuccess(BaseOutDo baseOutDo, int userFlag) {
        OnResponseListener listener = get();
        if (listener != null) {
            listener.onResponseSuccess(baseOutDo, userFlag);
        }
    }

    public void onResponseFailed(int userFlag, String errorCode,
                                 String errorMsg, String... extras) {
        OnResponseListener listener = get();
        // instanceof is false for null, so this one check covers both a collected listener and one
        // that is not extras-aware.
        if (listener instanceof AbstractOnResponseListener) {
            ((AbstractOnResponseListener) listener).onResponseFailed(userFlag, errorCode, errorMsg, extras);
        }
    }

    public void onResponseSuccess(BaseOutDo baseOutDo, int userFlag, String... extras) {
        OnResponseListener listener = get();
        if (listener instanceof AbstractOnResponseListener) {
            ((AbstractOnResponseListener) listener).onResponseSuccess(baseOutDo, userFlag, extras);
        }
    }

}
