package com.alibaba.ailabs.tg.mtop;

import mtopsdk.mtop.domain.BaseOutDo;

/**
 * The end of one mtop request, on the main thread: its parsed answer, or the error code and
 * message.
 */
public interface OnResponseListener {
    void onResponseSuccess(BaseOutDo baseOutDo, int userFlag);

    void onResponseFailed(int userFlag, String errorCode, String errorMsg);
}
