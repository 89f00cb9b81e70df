/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.executor.ExecutorService;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.alibaba.sdk.android.openaccount.ui.OpenAccountUIService;
import com.alibaba.sdk.android.openaccount.ui.impl.OpenAccountUIServiceImpl;
import com.alibaba.sdk.android.openaccount.util.SqliteUtil;

import java.util.HashMap;
import java.util.Map;

/** The account SDK's entry: its services by type, set up by init. */
public class OpenAccountSDK {

    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
    private static Context context;

    public static synchronized void init(Context appContext) {
        // once per application (a test JVM runs one application after another)
        if (context == appContext.getApplicationContext()) return;
        context = appContext.getApplicationContext();
        SessionManagerService sessions = new SessionManagerService(context);
        services.put(SessionManagerService.class, sessions);
        services.put(OpenAccountService.class, sessions);
        services.put(ExecutorService.class, new ExecutorService());
        services.put(OpenAccountUIService.class, new OpenAccountUIServiceImpl());
        services.put(OauthService.class, new OauthServiceImpl());
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> type) {
        return (T) services.get(type);
    }

    public static Context getAndroidContext() {
        return context;
    }

    public static SqliteUtil getSqliteUtil() {
        return new SqliteUtil(context);
    }
}
