/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount;

import android.content.Intent;

/** Third-party sign-in: hands an authorization result back to the provider that started it. */
public interface OauthService {
    void authorizeCallback(int requestCode, int resultCode, Intent intent);
}
