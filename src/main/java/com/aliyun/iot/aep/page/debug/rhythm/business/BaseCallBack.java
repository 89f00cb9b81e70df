/*
 * Declares a callback that receives either a result object or an error code and message.
 */
package com.aliyun.iot.aep.page.debug.rhythm.business;

public interface BaseCallBack {

    void onSuccess(Object data);
    void onFail(int code,String msg);

}
