/*
 * Keeps one application-wide context for the utilities. setAppContext stores the context's
 * application context, or the context itself when it has none, and null stays null. getAppContext
 * returns null until then.
 */
package com.alibaba.ailabs.tg;

import android.content.Context;

/**
 * The application context the tg utilities work with (set by AbsApplication).
 */
public class UtilsConfig {
    private static final UtilsConfig sInstance = new UtilsConfig();
    private Context mAppContext;

    public static UtilsConfig getInstance() {
        return sInstance;
    }

    public void setAppContext(Context context) {
        mAppContext = context == null ? null : (context.getApplicationContext() == null ? context : context.getApplicationContext());
    }

    public Context getAppContext() {
        return mAppContext;
    }
}
