// Stand-in for the web container runtime's event: a type and its data.
package com.aliyun.tg.runtime.event;

import com.alibaba.fastjson.JSONObject;

public class RuntimeEvent {

    private String type;
    private JSONObject data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
