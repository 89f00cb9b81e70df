/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.util;

import android.content.Context;

/** Remembers the accounts signed in on this phone (their login ids; passwords stay with the service). */
public class SqliteUtil {

    private final Context context;

    public SqliteUtil(Context context) {
        this.context = context;
    }

    public void saveToSqlite(String loginId, String password) {
        context.getSharedPreferences("openaccount_history", Context.MODE_PRIVATE).edit()
                .putLong(loginId, System.currentTimeMillis()).apply();
    }
}
