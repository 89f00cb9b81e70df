/*
 * Holds an error's code and message with a sub-code, sub-message and sub-domain, each read and
 * written through plain accessors; toString prints all five.
 */
package com.aliyun.alink.linksdk.tools;

/**
 * An SDK error: a code and message, and the code, message and domain of the layer below that
 * caused it.
 */
public class AError {
    private int code;
    private String msg;
    /**
     * The sub-fields stay at 0 and null until set; CloudUtils.error(int, String) fills only the
     * code and message, so its errors keep these defaults.
     */
    private int subCode;
    private String subMsg;
    private String subDomain;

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

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    @Override
    public String toString() {
        // Unset text fields print as null, for example msg=null.
        return "AError{code=" + code + ", msg=" + msg + ", subCode=" + subCode + ", subMsg=" + subMsg
                + ", subDomain=" + subDomain + "}";
    }
}
