/*
 * Puts OpenAccount behind the login adapter interface. Its session answers the login state and the
 * user's details, and its UI service shows the sign-in and register pages. The constructor starts
 * the SDK, copies the current session's iotToken into the IoT credential manager, and listens for
 * session changes. On each change it updates the credential again, then tells every registered
 * login listener. Callbacks from OpenAccount become the program's login and logout callbacks, with
 * null callbacks ignored.
 */
package com.aliyun.iot.aep.sdk.login.oa;

import android.app.Activity;
import android.content.Context;

import com.alibaba.sdk.android.openaccount.OauthService;
import com.alibaba.sdk.android.openaccount.OauthServiceImpl;
import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.alibaba.sdk.android.openaccount.model.SessionData;
import com.alibaba.sdk.android.openaccount.model.User;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.login.ILoginAdapter;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILoginStatusChangeListener;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The login adapter of the account service (OpenAccount): its session is the login state, its pages sign in
 * and register, and every change of its session goes to the cloud credential (the iotToken the API calls
 * carry) and then to the login listeners.
 */
public class OALoginAdapter implements ILoginAdapter {

    /**
     * The application context, held because this adapter is kept statically by LoginBusiness and
     * lives as long as the process.
     */
    private final Context context;
    /**
     * Copy-on-write, so a listener may register or unregister while a session change is being
     * announced.
     */
    private final List<ILoginStatusChangeListener> listeners = new CopyOnWriteArrayList<ILoginStatusChangeListener>();

    public OALoginAdapter(Context context) {
        // Only the application context is kept and used, even if an activity is passed in.
        this.context = context.getApplicationContext();
        // The SDK must be set up before sessions() or any other getService call below.
        OpenAccountSDK.init(this.context);
        // Brings the credential into line with whatever session OpenAccount already holds from an
        // earlier run.
        keepCredential();
        sessions().addSessionListener(new SessionManagerService.SessionListener() {
            @Override
            public void onSessionChanged(OpenAccountSession session) {
                // The credential is updated before the listeners run, so a listener that reads the
                // token sees the new session.
                keepCredential();
                for (ILoginStatusChangeListener listener : listeners) {
                    listener.onLoginStatusChange();
                }
            }
        });
    }

    /**
     * Copies the session's iotToken and user id into the credential manager, or clears the
     * credential when there is no token.
     */
    private void keepCredential() {
        IoTCredentialManageImpl credential = IoTCredentialManageImpl.getInstance(context);
        SessionData data = sessions().getSessionData();
        // No session data or no token both count as signed out, so the stored credential is
        // cleared.
        if (data == null || data.iotToken == null) {
            credential.clearIoTCredential();
        } else {
            // A session without a user still stores its token, with a null user id.
            credential.setIoTCredential(data.iotToken, data.user == null ? null : data.user.id);
        }
    }

    private static SessionManagerService sessions() {
        // The session service is looked up again on every call rather than kept in a field.
        return OpenAccountSDK.getService(SessionManagerService.class);
    }

    @Override
    public boolean isLogin() {
        return sessions().getSession().isLogin();
    }

    @Override
    public String getSessionId() {
        SessionData data = sessions().getSessionData();
        // The answer is OpenAccount's iotToken from the session data, not the session's own id; it
        // is null when there is no session data.
        return data == null ? null : data.iotToken;
    }

    @Override
    public UserInfo getUserInfo() {
        // Returns null when signed out or when the session has no user, and otherwise a new
        // UserInfo on each call.
        OpenAccountSession session = sessions().getSession();
        User user = session.getUser();
        if (!session.isLogin() || user == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.userId = user.id;
        // The account's loginId fills openId, and displayName fills userNick.
        info.openId = user.loginId;
        info.userNick = user.displayName;
        info.userPhone = user.mobile;
        info.mobileLocationCode = user.mobileLocationCode;
        info.userEmail = user.email;
        info.userAvatarUrl = user.avatarUrl;
        return info;
    }

    @Override
    public void login(ILoginCallback callback) {
        // Opens OpenAccount's sign-in page from the application context; the result comes back
        // through the wrapped callback.
        OpenAccountSDK.getService(OpenAccountUIService.class).showLogin(context, toLoginCallback(callback));
    }

    @Override
    public void logout(final ILogoutCallback callback) {
        // The callback may be null; OpenAccount's result is then dropped.
        sessions().logout(context, new LogoutCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onLogoutSuccess();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onLogoutFailed(code, message);
                }
            }
        });
    }

    /** Third-party sign-in through the Twitter provider. */
    @Override
    public void oauthLogin(Activity activity, ILoginCallback callback) {
        // The service is cast to its implementation to reach oauth with a provider constant.
        OauthService service = OpenAccountSDK.getService(OauthService.class);
        ((OauthServiceImpl) service).oauth(activity, OauthServiceImpl.TWITTER, toLoginCallback(callback));
    }

    @Override
    public void showRegister(Context context, Class<?> registerActivity, ILoginCallback callback) {
        // Uses the caller's context and register activity, not the stored application context.
        OpenAccountSDK.getService(OpenAccountUIService.class).showRegister(context, registerActivity, toLoginCallback(callback));
    }

    @Override
    public void registerLoginListener(ILoginStatusChangeListener listener) {
        // Listeners are kept until unRegisterLoginListener, and a listener added twice is called
        // twice.
        listeners.add(listener);
    }

    @Override
    public void unRegisterLoginListener(ILoginStatusChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Wraps a program callback for OpenAccount; the session OpenAccount hands over on success is
     * not passed on.
     */
    private static LoginCallback toLoginCallback(final ILoginCallback callback) {
        return new LoginCallback() {
            @Override
            public void onSuccess(OpenAccountSession session) {
                // A null callback makes both results no-ops, so callers may start a sign-in
                // without listening.
                if (callback != null) {
                    callback.onLoginSuccess();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (callback != null) {
                    callback.onLoginFailed(code, message);
                }
            }
        };
    }
}
