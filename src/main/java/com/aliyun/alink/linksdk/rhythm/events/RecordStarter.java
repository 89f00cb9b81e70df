package com.aliyun.alink.linksdk.rhythm.events;

import org.json.JSONObject;

/**
 * The recording thread tells whether recording started (msg: why not). result is what the page's callback receives.
 */
public class RecordStarter {
    public boolean succeed;
    public String msg;
    public JSONObject result = new JSONObject();

    public RecordStarter(boolean succeed, String msg) {
        this.succeed = succeed;
        this.msg = msg;
        try {
            result.put("succeed", succeed);
            result.putOpt("message", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
