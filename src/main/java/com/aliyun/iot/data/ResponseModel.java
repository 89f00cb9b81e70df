package com.aliyun.iot.data;

import java.util.Map;

/**
 * An API answer as the data sources hand it on: code, message, data and the params asked with.
 */
public class ResponseModel {
    public String id;
    public int code;
    public String message;
    public String localizedMsg;
    public Object data;
    public byte[] rawData;
    public Map<String, Object> requestParams;

    /**
     * A successful answer (code 200) carrying data.
     */
    public static ResponseModel succeed(Object data) {
        ResponseModel model = new ResponseModel();
        model.code = 200;
        model.data = data;
        return model;
    }

    @Override
    public String toString() {
        return "ResponseModel{code=" + code + ", message=" + message + ", localizedMsg=" + localizedMsg + ", data=" + data + "}";
    }
}
