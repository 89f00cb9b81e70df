/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.model;

/** The signed-in account as the pages see it. */
public interface OpenAccountSession {
    boolean isLogin();

    String getUserId();

    String getSessionId();

    User getUser();
}
