/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.message;

/** One of the account SDK's messages: its number and its text. */
public class Message {
    public int code;
    public String message;
}
