/*
 * Runs the auth-code request and reports its progress to an IAuthActivity on the main thread.
 * accountAuth2CodeGet starts the request through AuthBusiness, whose listener posts the outcome
 * back here as a message. handleMessage then ends the loading state and calls the matching
 * activity callback. destroy must be called when the activity goes away, so that late responses
 * are no longer delivered to it.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.iot.ilop.page.page_third_party_service.interfaces.IAuthActivity;
import com.aliyun.iot.ilop.page.page_third_party_service.business.AuthBusiness;

import java.util.List;

public class AuthHandler extends Handler {

    public IAuthActivity mIActivity;

    public AuthBusiness mBusiness;

    public AuthHandler(IAuthActivity activity){
        // Binding to the main looper makes every callback to mIActivity run on the UI thread.
        super(Looper.getMainLooper());
        this.mIActivity = activity;
        this.mBusiness = new AuthBusiness(this);
    }

    public void accountAuth2CodeGet(String clientId,
                                    String state,
                                    String redirectUrl,
                                    List<String> scopes){
        if(mBusiness == null){
            return;
        }
        mBusiness.accountAuth2CodeGet(clientId,state,redirectUrl,scopes);
        // showLoading runs after send. When called on the main thread, a reply is still handled
        // later, after showLoading.
        if(mIActivity != null){
            mIActivity.showLoading();
        }
    }

    /**
     * A reply that arrives after destroy is still posted here, but handleMessage drops it because
     * mIActivity is now null.
     */
    public void destroy(){
        // auth code success, auth code failure, request failure
        removeMessages(90114);
        removeMessages(155650);
        removeMessages(2);

        mBusiness = null;
        mIActivity = null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if(mIActivity == null){
            return;
        }


        int what = msg.what;
        if(90114==what){
            // auth code success
            mIActivity.showLoaded();
            // The payload is the response JSON string set by the listener for the success code.
            String json = (String) msg.obj;
            mIActivity.onSuccess(json);
        }else if(155650==what){
            // auth code failure
            mIActivity.showLoaded();
            mIActivity.onFail();
        }else if(2==what){
            // request failure
            mIActivity.showLoaded();
            mIActivity.showLoadError();
        }

    }

}
