package com.alibaba.ailabs.tg.mtop.data;

import java.io.Serializable;

/**
 * The business part every mtop answer's data carries: whether the call succeeded, with a message
 * code and text when it did not.
 */
public class BaseDataBean implements Serializable {
    public boolean success;
    public String msgCode;
    public String msgInfo;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }
}
