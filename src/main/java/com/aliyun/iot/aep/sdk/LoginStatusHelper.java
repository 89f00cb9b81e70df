/*
 * Keeps one shared list of login-status callbacks and connects it to whichever login backend can
 * be loaded. The first register call picks the backend: if the broadcast helper class loads, a
 * BroadcastReceiver is registered with it through reflection; otherwise, if LoginBusiness loads,
 * an ILoginStatusChangeListener is added to its login adapter. The receiver or listener is kept in
 * register and serves every later callback. When the last callback is removed,
 * unregisterLoginStatus detaches it by type and register is cleared. Each event is passed to a
 * copy of the callback list.
 */
package com.aliyun.iot.aep.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aliyun.iot.aep.sdk.login.ILoginStatusChangeListener;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class LoginStatusHelper {

    public static final String TAG = "LoginStatusHelper";

    /**
     * Loaded by name; whether it loads decides the broadcast path, and it must have static
     * registerLoginReceiver and unregisterLoginReceiver methods taking (Context,
     * BroadcastReceiver).
     */
    public final String LOGIN4SDKCLASSNAME = "com.taobao.login4android.broadcast.LoginBroadcastHelper";
    /**
     * Checked only when the broadcast helper class cannot be loaded.
     */
    public final String LOGINAEPCLASSNAME = "com.aliyun.iot.aep.sdk.login.LoginBusiness";

    /**
     * Created on the first getIntance call and shared after that.
     */
    public static LoginStatusHelper mStatusHelper;

    /**
     * Duplicates are allowed: a callback added twice is notified twice, and because
     * ArrayList.remove drops only the first match, it needs two unRegister calls to be gone.
     */
    public List<ILoginStatusCallBack> mCallBackList;

    /**
     * Holds the backend hook: a BroadcastReceiver, an ILoginStatusChangeListener, or null when
     * nothing is registered or registration failed.
     */
    public Object register;

    public LoginStatusHelper() {
        mCallBackList = new ArrayList<>();
        register = null;
    }

    public static LoginStatusHelper getIntance() {
        // Locking on the class makes concurrent first calls share one instance.
        synchronized (LoginStatusHelper.class) {
            if (null == mStatusHelper) {
                mStatusHelper = new LoginStatusHelper();
            }
        }
        return mStatusHelper;
    }

    public void register(Context context, ILoginStatusCallBack callback) {
        mCallBackList.add(callback);
        // The backend is hooked only once; if registration returned null, the next register call
        // tries again.
        if (null == register) {
            register = registerLoginStatus(context);
        }

    }

    public void unRegister(Context context, ILoginStatusCallBack callback) {
        mCallBackList.remove(callback);
        // The hook is detached only when no callback remains.
        if (mCallBackList.size() == 0) {
            unregisterLoginStatus(context);
            register = null;
        }
    }

    /**
     * A ClassNotFoundException for the broadcast helper makes it fall back to LoginBusiness. It
     * returns null if neither class loads or if the chosen helper fails, since both helpers return
     * null on error.
     */
    public Object registerLoginStatus(Context context) {
        try {
            Class<?> clazz = Class.forName(LOGIN4SDKCLASSNAME);
            if (clazz != null) {
                return login4RegisterLoginStatus(context);
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getLocalizedMessage());
            try {
                Class<?> clazz = Class.forName(LOGINAEPCLASSNAME);
                if (clazz != null) {
                    return loginAepRegisterLoginStatus();
                }
            } catch (ClassNotFoundException t) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        return null;
    }

    public void unregisterLoginStatus(Context context) {
        try {
            // The runtime type of the stored hook picks the backend to detach from, so it matches
            // the one chosen in registerLoginStatus.
            if (register instanceof BroadcastReceiver) {
                BroadcastReceiver registerReceiver = (BroadcastReceiver)register;
                Class<?> clazz = Class.forName(LOGIN4SDKCLASSNAME);
                if (null != clazz && null != registerReceiver) {
                    login4UnregisterLoginStatus(context, registerReceiver);
                }
            } else {
                Class<?> clazz = Class.forName(LOGINAEPCLASSNAME);
                if (clazz != null) {
                    loginAepUnregisterLoginStatus(register);
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * 通过登录sdk 动态加载的方式注册通知
     * @param context
     */
    public BroadcastReceiver login4RegisterLoginStatus(Context context) {
        try {
            // Routes by intent action. For example, action "0" calls loginSucces on each callback
            // and "4" calls logOutSuccess; any other action is ignored.
            BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        if (mCallBackList != null && mCallBackList.size() > 0) {
                            // Looping over a copy lets a callback register or unregister during
                            // notification without a ConcurrentModificationException from the
                            // shared list.
                            for (ILoginStatusCallBack callback : new ArrayList<>(mCallBackList)) {
                                String sdkAction = intent.getAction();
                                switch (sdkAction) {
                                    case "0":
                                        callback.loginSucces();
                                        break;
                                    case "4":
                                        callback.logOutSuccess();
                                        break;
                                }
                            }
                        }
                    }
                }
            };
            Class<?>[] paramTypes1 = {Context.class, BroadcastReceiver.class};
            Object[] valueTypes = {context, broadcastReceiver};
            // The static method is found by reflection and invoked with a null target. Any
            // reflective failure is logged and null is returned, which leaves register null.
            Method aepmethod = Class.forName(LOGIN4SDKCLASSNAME).getMethod("registerLoginReceiver", paramTypes1);
            aepmethod.invoke(null, valueTypes);
            return broadcastReceiver;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return null;
    }

    public void login4UnregisterLoginStatus(Context context, BroadcastReceiver registerReceiver) {
        try {
            //login
            Class<?>[] paramTypes1 = {Context.class, BroadcastReceiver.class};
            Object[] valueTypes = {context, registerReceiver};
            // Has to be given the same receiver instance that was registered, which register
            // keeps.
            Method aepmethod = Class.forName(LOGIN4SDKCLASSNAME).getMethod("unregisterLoginReceiver", paramTypes1);
            aepmethod.invoke(null, valueTypes);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * 通过登录sdk动态加载的方式通知登录信息
     */
    public Object loginAepRegisterLoginStatus() {
        try {
            Class<?> clazz = Class.forName(LOGINAEPCLASSNAME);
            if (clazz != null) {
                // The listener gets no status, so for each callback it asks isLogin and then
                // reports either login or logout.
                ILoginStatusChangeListener loginStatusChangeListener = new ILoginStatusChangeListener() {
                    @Override
                    public void onLoginStatusChange() {
                        if (mCallBackList != null && mCallBackList.size() > 0) {
                            for (ILoginStatusCallBack callback : new ArrayList<>(mCallBackList)) {
                                if (LoginBusiness.getLoginAdapter().isLogin()) {
                                    callback.loginSucces();
                                } else {
                                    callback.logOutSuccess();
                                }
                            }
                        }
                    }
                };
                LoginBusiness.getLoginAdapter().registerLoginListener(loginStatusChangeListener);
                // Returned so the same instance can later be passed to unRegisterLoginListener.
                return loginStatusChangeListener;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return null;
    }

    public void loginAepUnregisterLoginStatus(Object listener) {
        try {
            Class<?> clazz = Class.forName(LOGINAEPCLASSNAME);
            if (clazz != null && listener != null) {
                try {
                    // The cast holds because any non-broadcast hook was created by
                    // loginAepRegisterLoginStatus; failures are printed and swallowed.
                    LoginBusiness.getLoginAdapter().unRegisterLoginListener((ILoginStatusChangeListener)listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }
}
