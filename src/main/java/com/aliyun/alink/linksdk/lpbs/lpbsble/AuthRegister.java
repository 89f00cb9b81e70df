/*
 * Stands in as an auth-register bridge that does nothing: getProvider logs and returns null, and
 * setAuthProvider logs the provider it is given and returns false without keeping it.
 */
package com.aliyun.alink.linksdk.lpbs.lpbsble;

import com.aliyun.alink.linksdk.alcs.lpbs.bridge.IPalAuthRegister;
import com.aliyun.alink.linksdk.alcs.lpbs.component.auth.IAuthProvider;
import com.aliyun.alink.linksdk.tools.ALog;

public class AuthRegister implements IPalAuthRegister {
    public static final String TAG = "LE-AuthRegister";
    public AuthRegister() {
    }

    @Override
    public IAuthProvider getProvider() {
        ALog.d(TAG, "getProvider empty");
        return null;
    }

    @Override
    public boolean setAuthProvider(IAuthProvider iAuthProvider) {
        ALog.d(TAG, "setAuthProvider iAuthProvider:" + iAuthProvider);
        return false;
    }
}
