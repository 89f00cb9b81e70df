/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.oauth;

import android.app.Activity;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.LoginSuccessResult;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.task.TaskWithDialog;
import com.alibaba.sdk.android.openaccount.util.OpenAccountUtils;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Signs in with a third-party authorization (account service target "oauth"); the callback gets the session. */
public class LoginByOauthTask extends TaskWithDialog<Void, Void, Result<JSONObject>> {

    private final LoginCallback callback;
    private final LoginByOauthRequest request;

    public LoginByOauthTask(Activity activity, LoginCallback callback, Map logContext, LoginByOauthRequest request,
                            OauthServiceProvider provider) {
        super(activity);
        this.callback = callback;
        this.request = request;
    }

    @Override
    public Result<JSONObject> asyncExecute(Void... params) {
        Map<String, Object> oauth = new HashMap<String, Object>();
        oauth.put("oauthPlateform", request.oauthPlateform);
        oauth.put("openId", request.openId);
        oauth.put("accessToken", request.accessToken);
        oauth.put("userData", request.userData);
        return RpcUtils.invokeWithRiskControlInfo("oauthRequest", oauth, "oauth");
    }

    @Override
    public void onPostExecute(Result<JSONObject> result) {
        super.onPostExecute(result);
        if (result.code != Result.SUCCESS || result.data == null) {
            if (callback != null) callback.onFailure(result.code, result.message);
            return;
        }
        LoginSuccessResult success = OpenAccountUtils.parseLoginSuccessResult(result.data);
        SessionManagerService sessions = OpenAccountSDK.getService(SessionManagerService.class);
        sessions.updateSession(OpenAccountUtils.createSessionDataFromLoginSuccessResult(success));
        if (callback != null) callback.onSuccess(sessions.getSession());
    }
}
