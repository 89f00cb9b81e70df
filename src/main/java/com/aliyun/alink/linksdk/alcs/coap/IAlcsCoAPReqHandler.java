package com.aliyun.alink.linksdk.alcs.coap;

/** Hears the end of a CoAP request: status 0 with the answer, or an AlcsCoAP.STATUS_* failure with an empty answer. */
public interface IAlcsCoAPReqHandler {
    void onReqComplete(AlcsCoAPContext context, int status, AlcsCoAPResponse response);
}
