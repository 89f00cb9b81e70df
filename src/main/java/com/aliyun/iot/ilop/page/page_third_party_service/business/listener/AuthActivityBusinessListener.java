/*
 * Turns the IoT client's callbacks into Messages on a Handler. A transport failure becomes what 2
 * with no payload. A response failure or success on the auth-code path becomes what 155650 or
 * 90114, with the JSON in obj. AuthHandler.handleMessage switches on these same values, so the two
 * must stay in sync.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.business.listener;

import android.os.Handler;
import android.os.Message;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public class AuthActivityBusinessListener extends BaseBusinessListener {

    public AuthActivityBusinessListener(Handler handler) {
        super(handler);
    }

    @Override
    public void onRequestFailure(IoTRequest ioTRequest, final Exception e) {

        // Without a handler, no outcome can be delivered, so it is dropped.
        if(mHandler == null){
            return;
        }

        // request failure
        Message message = Message.obtain(mHandler, 2);
        // sendToTarget queues the message on the handler's looper, so the activity is not touched
        // on the client's callback thread.
        message.sendToTarget();
    }

    @Override
    public void onResponseFailure(IoTRequest ioTRequest, String json) {
        if(mHandler == null){
            return;
        }

        // The path identifies which request answered. A failure on any other path is ignored.
        String path = ioTRequest.getPath();// find which request

        if("/living/account/oauth2/code/get".equals(path)){
            // auth code request failed
            Message message = Message.obtain(mHandler,
                    155650,
                    json);
            message.sendToTarget();
        }

    }

    @Override
    public void onResponseSuccess(IoTRequest ioTRequest, final String json) {
        if(mHandler ==null){
            return;
        }

        String path = ioTRequest.getPath();

        // On success, the response JSON goes in obj for AuthHandler to pass to onSuccess.
        if("/living/account/oauth2/code/get".equals(path)){
            // auth code request succeeded
            Message message = Message.obtain(mHandler,
                    90114,
                    json);
            message.sendToTarget();
        }

    }
}
