package com.aliyun.alink.business.devicecenter.base;

/**
 * Why a provisioning or bind failed: the error code, a finer sub-code, its message and any
 * extra details the device sent.
 */
public class DCErrorCode {
    public String code;
    public String subcode;
    public String msg;
    public Object extra;

    public DCErrorCode(String code, int subcode) {
        this.code = code;
        this.subcode = String.valueOf(subcode);
    }

    public DCErrorCode setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public DCErrorCode setExtra(Object extra) {
        this.extra = extra;
        return this;
    }

    @Override
    public String toString() {
        return "DCErrorCode{code=" + code + ", subcode=" + subcode + ", msg=" + msg + ", extra=" + extra + "}";
    }
}
