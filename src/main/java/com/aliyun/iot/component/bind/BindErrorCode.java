package com.aliyun.iot.component.bind;

/**
 * Why a bind failed: the cloud's (or the app's, see {@link ErrorCodes}) code and message.
 */
public class BindErrorCode {
    public String code;
    public String message;

    public BindErrorCode() {
    }

    public BindErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "BindErrorCode{code='" + code + "', message='" + message + "'}";
    }
}
