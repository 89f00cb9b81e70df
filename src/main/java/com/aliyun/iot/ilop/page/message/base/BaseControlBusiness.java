/*
 * Base controller that links a view, an AHandler and an APIClientBusiness. It registers itself as
 * the IoTCallback and turns each response into onRequestSucessed with the data as a JSON string,
 * or into onRequestFailure with a message. Its helpers post start, success, error and custom
 * messages to the handler that initUIHandler returns, so the view receives them on that handler's
 * thread. onStop drops queued messages, and onDestory also detaches the handler so that later
 * posts are ignored.
 */
package com.aliyun.iot.ilop.page.message.base;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.message.apibusines.APIClientBusiness;

import org.json.JSONObject;

/**
 * V->C->M 网络控制
 * 1. 封装Handler的消息发送
 * 2. 封装网络请求
 */
public abstract class BaseControlBusiness<T extends IBaseViewOpe> implements IoTCallback {
    public static final String TAG = "BaseControlBusiness";
    public AHandler mHandler = null;
    public APIClientBusiness mAPIClientBusiness;

    public T iViewOpe;

    /**
     * 初始化ui处理类
     */
    public abstract AHandler initUIHandler(T activityFragmentReference);

    /**
     * 网络请求成功回调
     */
    public abstract void onRequestSucessed(IoTRequest apiRequest, String result);

    /**
     * 失败
     *
     * @param apiRequest
     * @param result
     */
    public abstract void onRequestFailure(IoTRequest apiRequest, String result);


    public BaseControlBusiness(T t) {
        // initUIHandler runs inside the superclass constructor, before iViewOpe is set and before
        // subclass field initializers run, so it has to work from its argument alone.
        mHandler = initUIHandler(t);
        iViewOpe = t;
        mAPIClientBusiness = new APIClientBusiness();
        // Because this object is the stored callback, any one-argument sendRequest on
        // getMtopBusiness reports back through onResponse and onFailure below.
        mAPIClientBusiness.setAPIClientListener(this);
    }

    public APIClientBusiness getMtopBusiness() {
        return mAPIClientBusiness;
    }


    /**
     * 获取UIHandler
     */
    public AHandler getUIHandler() {
        return mHandler;
    }

    /**
     * 发送请求失败消息
     *
     * @param errorCode
     * @param obj
     */
    public void sendRequestErrorMessage(int errorCode, String obj) {
        // errorCode travels in arg1 and the text in obj; AHandler hands both to handleRequestFail.
        if (mHandler != null) {
            //请求失败
            Message.obtain(mHandler, AHandler.errorRequestCode, errorCode, 0, obj).sendToTarget();
        }
    }

    /**
     * 发送请求开始消息
     */
    public void sendRequestStartMessage() {

        if (mHandler != null) {
            //请求数据
            Message.obtain(mHandler, AHandler.startRequestCode).sendToTarget();
        }
    }

    /**
     * 发送请求成功通知
     *
     * @param errorCode
     * @param obj
     */
    public void sendRequestSucessedMessage(int errorCode, Object obj) {
        // The value named errorCode goes into arg1 and arrives as code in handleRequestSucess.
        if (mHandler != null) {
            //请求成功
            Message.obtain(mHandler, AHandler.sucessRequestCode, errorCode, 0, obj).sendToTarget();
        }
    }

    /**
     * 发送自定义具体消息
     *
     * @param customWhat
     * @param obj
     */
    public void sendCustomMessage(int customWhat, Object obj) {
        // The custom code rides in arg1 under the single customMessage what, so many custom
        // actions share one dispatch path.
        if (mHandler != null) {
            Message.obtain(mHandler, AHandler.customMessage, customWhat, 0, obj).sendToTarget();
        }
    }

    /**
     * 释放处理
     */

    public void onDestory() {
        // First empty the queue, then drop the view reference, then null the field so that the
        // send helpers' null checks silently skip later posts.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.recycler();
            mHandler = null;
        }
        if (mAPIClientBusiness != null) {
            mAPIClientBusiness.destroy();
        }

    }



    /**
     * 暂停处理
     */
    public void onStop() {
        // The handler is kept, so messages can be posted again after a stop.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onFailure(IoTRequest ioTRequest, Exception e) {
        // The failure text passed on is the exception's toString.
        ILog.d(TAG, "fail:ioTRequest="+ JSON.toJSONString(ioTRequest)+",errormsg:"+e.toString());
        onRequestFailure(ioTRequest,e.toString());
    }

    @Override
    public void onResponse(IoTRequest ioTRequest, IoTResponse mTopResponse) {
        // A null response is logged and returns without calling either hook, so the view is never
        // told.
        if(mTopResponse == null){
            ILog.e(TAG,"mTopResponse==null");
            return;
        }
        if(mTopResponse.getCode() == 200){
            ILog.d(TAG, "responce-sucess=====request:"+JSON.toJSONString(ioTRequest) +",response:"+ JSON.toJSONString(mTopResponse));
            // A 200 code with no data counts as a failure.
            if(mTopResponse.getData() == null ){
                onRequestFailure(ioTRequest,"failure:code="+mTopResponse.getCode()+",ioTResponse|data==null");
            }else{
                // Data that is an org.json JSONObject uses its own toString; any other value is
                // serialized by fastjson, so a plain string "abc" becomes the quoted text
                // "\"abc\"".
                String dataJson = mTopResponse.getData() instanceof JSONObject ? ((JSONObject) mTopResponse.getData()).toString() : JSON.toJSONString(mTopResponse.getData());
                // An empty serialization result is also treated as a failure.
                if(TextUtils.isEmpty(dataJson)){
                    onRequestFailure(ioTRequest,"failure:code="+mTopResponse.getCode()+",dataJson  == null|empty");
                    return;
                }
                onRequestSucessed(ioTRequest,dataJson);
            }

        }else{
            ILog.d(TAG, "responce-error=====request:"+JSON.toJSONString(ioTRequest) +",response:"+ JSON.toJSONString(mTopResponse));

            // For any code other than 200, the response's localized message becomes the failure
            // text.
            onRequestFailure(ioTRequest,mTopResponse.getLocalizedMsg());
        }
    }
}
