package com.alibaba.ailabs.tg.mtop;

import mtopsdk.mtop.domain.BaseOutDo;

/**
 * A listener that also hears the extras of an answer (the trace id); OnResponseListenerProxy
 * calls the variants with extras, so the plain ones do nothing here.
 */
public abstract class AbstractOnResponseListener implements OnResponseListener {

    @Override
    public void onResponseSuccess(BaseOutDo baseOutDo, int userFlag) {
    }

    @Override
    public void onResponseFailed(int userFlag, String errorCode, String errorMsg) {
    }

    public abstract void onResponseSuccess(BaseOutDo baseOutDo, int userFlag, String... extras);

    public abstract void onResponseFailed(int userFlag, String errorCode, String errorMsg, String... extras);
}
