package com.aliyun.alink.linksdk.rhythm.events;

import org.json.JSONObject;

/**
 * The rhythm service tells whether recording stopped (msg: how, or why not). result is what the page's callback receives.
 */
public class RecordStopper {
    public boolean succeed;
    public String msg;
    public JSONObject result = new JSONObject();

    public RecordStopper(boolean succeed, String msg) {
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
