/*
 * Plain holder of a failed request's code, message, sub-code and sub-message, readable through the
 * public fields or the matching getters and setters.
 */
package com.aliyun.alink.sdk.net.anet.api;

/**
 * Why a cloud request failed: its code and message, and the server's sub-code and sub-message.
 */
public class AError {
    public int code;
    public String msg;
    /**
     * The numeric codes stay 0 until set.
     */
    public int subCode;
    public String subMsg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public String getSubMsg() {
        return subMsg;
    }

    public void setSubMsg(String subMsg) {
        this.subMsg = subMsg;
    }

    @Override
    public String toString() {
        // Prints all four fields, with null messages shown as null, for logs.
        return "AError{code=" + code + ", msg=" + msg + ", subCode=" + subCode + ", subMsg=" + subMsg + "}";
    }
}
