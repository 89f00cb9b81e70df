/*
 * Receives a request's outcome: the full response on success, or an error message.
 */
package com.aliyun.iot.aep.page.debug.rhythm.business;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;

public interface DataCallBack {

    void onSuccess(IoTResponse ioTResponse);
    void onFail(String msg);

}
