package com.aliyun.iot.ilop.page.deviceadd.offlinelog.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * The answer the log server gives a device that sent its log: a code (200 taken, 403 refused) and
 * a message, as JSON.
 */
public class ReponseMessage {
    private int code = 200;
    private String message = "";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("message", message);
        return json.toJSONString();
    }
}
