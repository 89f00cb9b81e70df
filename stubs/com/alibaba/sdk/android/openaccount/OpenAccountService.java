/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.callback.LogoutCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

/** The signed-in session of the account service. */
public interface OpenAccountService {
    OpenAccountSession getSession();

    void logout(Context context, LogoutCallback callback);
}
