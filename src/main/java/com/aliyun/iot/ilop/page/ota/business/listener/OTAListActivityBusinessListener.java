/*
 * Acts as the callback of one list request and sends exactly one message per callback. A non-200
 * code, an exception or a parse error ends in MSG_LIST_FAILURE. Otherwise the response data is
 * parsed with fastjson into OTADeviceSimpleInfo objects and posted as MSG_LIST_SUCCESS.
 */
package com.aliyun.iot.ilop.page.ota.business.listener;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the cloud's list of devices with an update and hands it to the list page's handler: MSG_LIST_SUCCESS with
 * the devices, or MSG_LIST_FAILURE with the reason.
 */
public class OTAListActivityBusinessListener implements IoTCallback {
    public static final int MSG_LIST_SUCCESS = 0x10001;
    public static final int MSG_LIST_FAILURE = 0x20001;

    public Handler mHandler;

    public OTAListActivityBusinessListener(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void onFailure(IoTRequest ioTRequest, Exception e) {
        Message.obtain(mHandler, MSG_LIST_FAILURE, e == null ? null : e.getMessage()).sendToTarget();
    }

    @Override
    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
        if (ioTResponse.getCode() != 200) {
            Message.obtain(mHandler, MSG_LIST_FAILURE, ioTResponse.getLocalizedMsg()).sendToTarget();
            return;
        }
        List<OTADeviceSimpleInfo> list = new ArrayList<>();
        Object data = ioTResponse.getData();
        // Null or empty data is not an error: the empty list created above is sent as success.
        if (data != null && data.toString().length() > 0) {
            try {
                // A parse error becomes a failure message instead of escaping the callback.
                list = JSON.parseArray(data.toString(), OTADeviceSimpleInfo.class);
            } catch (Exception e) {
                Message.obtain(mHandler, MSG_LIST_FAILURE, e.getMessage()).sendToTarget();
                return;
            }
        }
        // Guards against a null parse result, so the handler always receives a list, possibly an
        // empty one.
        Message.obtain(mHandler, MSG_LIST_SUCCESS, list == null ? new ArrayList<OTADeviceSimpleInfo>() : list).sendToTarget();
    }
}
