/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.util;

import com.alibaba.sdk.android.openaccount.model.LoginSuccessResult;
import com.alibaba.sdk.android.openaccount.model.SessionData;
import com.alibaba.sdk.android.openaccount.model.User;

import org.json.JSONObject;

public class OpenAccountUtils {

    /** Reads a sign-in answer: its loginSuccessResult, or the object itself when it is one. */
    public static LoginSuccessResult parseLoginSuccessResult(JSONObject data) {
        JSONObject success = data.has("loginSuccessResult") ? data.optJSONObject("loginSuccessResult") : data;
        if (success == null) return null;
        LoginSuccessResult result = new LoginSuccessResult();
        result.sid = success.optString("sid", null);
        result.token = success.optString("token", null);
        result.refreshToken = success.optString("refreshToken", null);
        result.expiresIn = success.has("expiresIn") ? success.optLong("expiresIn") : null;
        JSONObject account = success.optJSONObject("openAccount");
        if (account != null) {
            User user = new User();
            user.id = account.optString("id", null);
            user.loginId = account.optString("loginId", null);
            user.displayName = account.optString("displayName", null);
            user.mobile = account.optString("mobile", null);
            user.mobileLocationCode = account.optString("mobileLocationCode", null);
            user.email = account.optString("email", null);
            user.avatarUrl = account.optString("avatarUrl", null);
            result.openAccount = user;
        }
        return result;
    }

    public static SessionData createSessionDataFromLoginSuccessResult(LoginSuccessResult result) {
        SessionData session = new SessionData();
        long now = System.currentTimeMillis();
        session.sessionId = result.sid;
        session.iotToken = result.token;
        session.refreshToken = result.refreshToken;
        session.expireIn = result.expiresIn;
        session.sessionCreationTime = result.sidCreationTime == null ? now : result.sidCreationTime;
        session.refreshTokenCreationTime = result.reTokenCreationTime;
        session.scenario = result.scenario;
        session.user = result.openAccount;
        return session;
    }
}
