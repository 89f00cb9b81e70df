/*
 * Carries one integer code and its message, set directly or copied from an AError, and classifies
 * the code as success or failure.
 */
package com.aliyun.alink.linksdk.tmp.utils;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.AError;

public class ErrorInfo {
    public int mErrorCode;
    public String mErrorMsg;

    public ErrorInfo(int errorCode, String errorMsg) {
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public ErrorInfo(AError error) {
        // A null error leaves the fields at their defaults, code 0 and a null message, which
        // isSuccess counts as success.
        if (null != error) {
            mErrorCode = error.getCode();
            mErrorMsg = error.getMsg();
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.mErrorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return (0 == mErrorCode || 200 <= mErrorCode && 300 > mErrorCode);
    }

    @Override
    public String toString() {
        // No separator is added, so code 301 with an empty message prints as "301null".
        return mErrorCode + (TextUtils.isEmpty(mErrorMsg) ? "null" : mErrorMsg);
    }
}
