/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.ui;

/** Request codes of the pages the account pages open for a result. */
public class RequestCode {
    public static final int NO_CAPTCHA_REQUEST_CODE = 1001;
    public static final int REGISTER_NO_CAPTCHA_REQUEST_CODE = 1002;
}
