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
        result.sid = text(success, "sid");
        result.token = text(success, "token");
        result.refreshToken = text(success, "refreshToken");
        result.expiresIn = success.has("expiresIn") ? success.optLong("expiresIn") : null;
        JSONObject account = success.optJSONObject("openAccount");
        if (account != null) {
            User user = new User();
            user.id = text(account, "id");
            user.loginId = text(account, "loginId");
            user.displayName = text(account, "displayName");
            user.mobile = text(account, "mobile");
            user.mobileLocationCode = text(account, "mobileLocationCode");
            user.email = text(account, "email");
            user.avatarUrl = text(account, "avatarUrl");
            result.openAccount = user;
        }
        return result;
    }

    /** A member's text; null where the answer has none or a JSON null (optString would give the word "null"). */
    private static String text(JSONObject object, String name) {
        return object.isNull(name) ? null : object.optString(name);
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
