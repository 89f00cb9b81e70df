/*
 * Adapts the SDK's IoTCallback into three abstract callbacks: one for a request that failed before
 * any response, one for a non-200 response code, and one for success with the payload rendered as
 * a string. The two IoTCallback methods are final, so every subclass gets the same logging and
 * string conversion and only implements the three hooks. The Handler passed to the constructor is
 * stored in a public field for subclasses to post results through, but this class never touches
 * it.
 */
package com.aliyun.iot.ilop.page.mine.base;

import android.os.Handler;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.ILog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @deprecated not use
 */
@Deprecated
public abstract class MineBaseBusinessListener implements IoTCallback {
    public final static String  TAG = "MineBaseBusinessListener";

    public Handler mHandler;
    public MineBaseBusinessListener(Handler mHandler){
        this.mHandler= mHandler;
    }

    /**
     * Logs the failing request path with the exception, then forwards both unchanged to
     * onRequestFailure.
     */
    @Override
    public final void onFailure(IoTRequest request, Exception e) {
        ILog.e(TAG,"request error : "+request.getPath(),e);
        onRequestFailure(request,e);
    }

    @Override
    public final void onResponse(IoTRequest request, IoTResponse response) {
        // Any code other than exactly 200 is treated as a server error, and only the response's
        // localized message reaches the subclass.
        if(response.getCode() != 200){
            ILog.e(TAG,"request path:"+request.getPath()+" error code:" + response.getCode());
            onResponseFailure(request,response.getLocalizedMsg());
        }else {
            // When the response carries no data the success hook receives an empty string, not
            // null.
            String result="";
            if(response.getData() != null){
                if(response.getData() instanceof JSONObject){
                    result = ((JSONObject)response.getData()).toString();
                }else if(response.getData() instanceof JSONArray){
                    result = ((JSONArray)response.getData()).toString();
                }else {
                    // For data that is neither a JSONObject nor a JSONArray, the whole response's
                    // toString is passed on, except for one specific request path, where the data
                    // object's own toString is used instead.
                    result = response.toString();
                    if(request.getPath().equals("/feedback/redpoint/get")){
                        result = response.getData().toString();
                    }
                }

            }
            ILog.d(TAG,"request path:"+request.getPath()+" response:" + result);
            onResponseSuccess(request,result);
        }
    }

    /**
     * 请求未送到响应失败
     * @param request
     * @param e
     */
    public abstract void onRequestFailure(IoTRequest request, Exception e);

    /**
     * 服务端响应错误
     * @param request
     * @param error
     */
    public abstract void onResponseFailure(IoTRequest request,String error);

    /**
     * 服务端响应成功
     * @param request
     * @param response
     */
    public abstract void onResponseSuccess(IoTRequest request,String response);
}
