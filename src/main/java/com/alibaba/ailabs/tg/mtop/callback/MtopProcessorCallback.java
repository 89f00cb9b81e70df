package com.alibaba.ailabs.tg.mtop.callback;

import com.alibaba.ailabs.tg.mtop.OnResponseListener;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * A hook MtopProcessorManager runs before every mtop request (false cancels it) and after every
 * answer (false keeps the answer from the listener).
 */
public interface MtopProcessorCallback {
    boolean beforeRequestProcessor(IMTOPDataObject request, Class<?> outClass, OnResponseListener listener, int userFlag);

    boolean afterRequestProcessor(IMTOPDataObject request, Class<?> outClass, OnResponseListener listener,
                                  int userFlag, boolean handled, BaseOutDo baseOutDo,
                                  String errorCode, String errorMsg, String... extras);
}
