package com.aliyun.alink.linksdk.alcs.lpbs.bridge;

import com.aliyun.alink.linksdk.alcs.lpbs.component.auth.IAuthProvider;

/** Where a bridge gets its auth answers from. */
public interface IPalAuthRegister {
    boolean setAuthProvider(IAuthProvider provider);

    IAuthProvider getProvider();
}
