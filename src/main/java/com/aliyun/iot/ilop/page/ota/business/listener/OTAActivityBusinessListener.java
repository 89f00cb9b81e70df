/*
 * Turns one cloud request's callback into a single Message for the given Handler, and the Handler
 * decides which thread receives it. Success carries the raw response data unparsed. Failure
 * carries a reason text that may be null.
 */
package com.aliyun.iot.ilop.page.ota.business.listener;

import android.os.Handler;
import android.os.Message;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

/**
 * Hands the cloud's product information of the updated device to the update page's handler:
 * MSG_PRODUCT_SUCCESS with the data, or MSG_PRODUCT_FAILURE with the reason.
 */
public class OTAActivityBusinessListener implements IoTCallback {
    public static final int MSG_PRODUCT_SUCCESS = 0x11001;
    public static final int MSG_PRODUCT_FAILURE = 0x21001;

    public Handler mHandler;

    public OTAActivityBusinessListener(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void onFailure(IoTRequest ioTRequest, Exception e) {
        // e may be null; the failure is still sent, with a null reason.
        Message.obtain(mHandler, MSG_PRODUCT_FAILURE, e == null ? null : e.getMessage()).sendToTarget();
    }

    @Override
    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
        // Only code 200 counts as success; the data is passed on as is, for the receiver to read.
        if (ioTResponse.getCode() == 200) {
            Message.obtain(mHandler, MSG_PRODUCT_SUCCESS, ioTResponse.getData()).sendToTarget();
        } else {
            // The localized message is the only reason passed on for a non-200 code.
            Message.obtain(mHandler, MSG_PRODUCT_FAILURE, ioTResponse.getLocalizedMsg()).sendToTarget();
        }
    }
}
