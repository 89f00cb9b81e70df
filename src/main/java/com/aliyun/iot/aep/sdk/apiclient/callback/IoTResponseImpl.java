/*
 * Mutable holder for one cloud answer: the code building a response fills it through the setters,
 * and readers see it only through the IoTResponse getters. The raw body array is stored and
 * returned as the same reference, so changes to it show in both places. toString prints only code,
 * message and data, leaving out id, localized message and raw body.
 */
package com.aliyun.iot.aep.sdk.apiclient.callback;

public class IoTResponseImpl implements IoTResponse {
    private String id;
    private int code;
    private String message;
    private String localizedMsg;
    private Object data;
    private byte[] rawData;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getLocalizedMsg() {
        return localizedMsg;
    }

    public void setLocalizedMsg(String localizedMsg) {
        this.localizedMsg = localizedMsg;
    }

    @Override
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public byte[] getRawData() {
        return rawData;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    @Override
    public String toString() {
        return "IoTResponse{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
