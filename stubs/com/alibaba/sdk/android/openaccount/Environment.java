/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount;

/** The service environments; the stand-in has one address (iot.api.base) whichever is chosen. */
public enum Environment {
    TEST, PRE, ONLINE
}
