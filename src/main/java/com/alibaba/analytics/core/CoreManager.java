package com.alibaba.analytics.core;

import android.app.ActivityManager;
import android.content.Context;

import com.alibaba.analytics.core.db.DBMgr;

/**
 * The analytics core: the context it runs in and its database.
 */
public class CoreManager {
    private static final CoreManager sInstance = new CoreManager();
    private Context mContext;
    private DBMgr mDatabase;

    public static CoreManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        mDatabase = new DBMgr(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    public DBMgr getDatabase() {
        return mDatabase;
    }

    /** Whether the app is not in the foreground (logs are then written at once). */
    public boolean isBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
