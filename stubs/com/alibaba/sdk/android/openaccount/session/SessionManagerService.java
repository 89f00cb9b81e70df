/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.model.Result;
import com.alibaba.sdk.android.openaccount.model.SessionData;
import com.alibaba.sdk.android.openaccount.model.User;
import com.alibaba.sdk.android.openaccount.executor.ExecutorService;
import com.alibaba.sdk.android.openaccount.util.RpcUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the signed-in session (in the app's preferences, so it outlives a restart) and tells who listens. */
public class SessionManagerService implements OpenAccountService {

    /** Told when the session changes: signed in, refreshed or signed out. */
    public interface SessionListener {
        void onSessionChanged(OpenAccountSession session);
    }

    private final SharedPreferences store;
    private final List<SessionListener> listeners = new CopyOnWriteArrayList<SessionListener>();
    private final ExecutorService executor = new ExecutorService();
    private SessionData data;

    public SessionManagerService(Context context) {
        store = context.getSharedPreferences("openaccount_session", Context.MODE_PRIVATE);
        if (store.contains("sessionId")) {
            data = new SessionData();
            data.sessionId = store.getString("sessionId", null);
            data.iotToken = store.getString("iotToken", null);
            data.refreshToken = store.getString("refreshToken", null);
            data.user = new User();
            data.user.id = store.getString("userId", null);
            data.user.loginId = store.getString("loginId", null);
            data.user.displayName = store.getString("displayName", null);
            data.user.mobile = store.getString("mobile", null);
            data.user.mobileLocationCode = store.getString("mobileLocationCode", null);
            data.user.email = store.getString("email", null);
            data.user.avatarUrl = store.getString("avatarUrl", null);
        }
    }

    public void addSessionListener(SessionListener listener) {
        listeners.add(listener);
    }

    public void removeSessionListener(SessionListener listener) {
        listeners.remove(listener);
    }

    public void updateSession(SessionData session) {
        data = session;
        SharedPreferences.Editor editor = store.edit().clear();
        if (session != null) {
            User user = session.user == null ? new User() : session.user;
            editor.putString("sessionId", session.sessionId).putString("iotToken", session.iotToken)
                    .putString("refreshToken", session.refreshToken).putString("userId", user.id)
                    .putString("loginId", user.loginId).putString("displayName", user.displayName)
                    .putString("mobile", user.mobile).putString("mobileLocationCode", user.mobileLocationCode)
                    .putString("email", user.email).putString("avatarUrl", user.avatarUrl);
        }
        editor.apply();
        OpenAccountSession current = getSession();
        for (SessionListener listener : listeners) listener.onSessionChanged(current);
    }

    public SessionData getSessionData() {
        return data;
    }

    @Override
    public OpenAccountSession getSession() {
        final SessionData session = data;
        return new OpenAccountSession() {
            @Override
            public boolean isLogin() {
                return session != null && session.sessionId != null;
            }

            @Override
            public String getUserId() {
                return session == null || session.user == null ? null : session.user.id;
            }

            @Override
            public String getSessionId() {
                return session == null ? null : session.sessionId;
            }

            @Override
            public User getUser() {
                return session == null ? null : session.user;
            }
        };
    }

    /** Ends the session with the service, then here; ended here even when the service can't be reached. */
    @Override
    public void logout(Context context, final LogoutCallback callback) {
        final SessionData session = data;
        executor.postTask(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("sid", session.sessionId);
                    final Result<JSONObject> answer = RpcUtils.invokeFlat(params, "logout");
                    executor.postUITask(new Runnable() {
                        @Override
                        public void run() {
                            updateSession(null);
                            if (callback == null) return;
                            if (answer.code == Result.SUCCESS || answer.code == 401) callback.onSuccess();
                            else callback.onFailure(answer.code, answer.message);
                        }
                    });
                } else if (callback != null) {
                    executor.postUITask(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }
            }
        });
    }
}
