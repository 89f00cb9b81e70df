/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.model;

/** A human check the service asks for before it goes on. */
public class CheckCodeResult {
    public String checkCodeId;
    public String checkCodeUrl;
    public String clientVerifyData;
}
