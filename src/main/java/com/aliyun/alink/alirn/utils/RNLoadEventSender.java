/*
 * Reports bundle load and run failures in two ways. send logs the code and message to Monitor
 * under "BoneErrorReport", then posts an RNNotify event on the default EventBus carrying the code,
 * message and page props for subscribers. Error codes pair with the MESSAGE_ constants by name.
 */
package com.aliyun.alink.alirn.utils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.sdk.tools.Monitor;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class RNLoadEventSender {
    public static final String UNKNOWN_ERROR = "B40000";
    public static final String APP_RUN_ERROR = "B40005";
    public static final String BUNDLE_NOT_EXIST = "B40006";
    public static final String ROUTER_NOT_EXIST = "B40008";
    public static final String BUNDLE_LOAD_ERROR = "B40009";
    public static final String BASE_BUNDLE_LOAD_ERROR = "B40010";
    public static final String CUSTOM_ERROR = "B40011";
    public static final String BASE_BUNDLE_NOT_EXIST = "B40007";

    /**
     * The router-missing message has the same text as the app-run message, so only the code tells
     * these two cases apart.
     */
    public static final String MESSAGE_ROUTER_NOT_EXIST = "BoneKit - Run javascript error";
    public static final String MESSAGE_BUNDLE_NOT_EXIST = "BoneKit - Business bundle resource is not exist";
    public static final String MESSAGE_BASE_BUNDLE_NOT_EXIST = "BoneKit - Base bundle resource is not exist";
    public static final String MESSAGE_BUNDLE_LOAD_ERROR = "BoneKit - Business bundle getResource fail";
    public static final String MESSAGE_BASE_BUNDLE_LOAD_ERROR = "BoneKit - Base bundle getResource fail";
    public static final String MESSAGE_APP_RUN_ERROR = "BoneKit - Run javascript error";
    public static final String MESSAGE_CUSTOM_ERROR = "BoneKit - RN custom fail default";
    public static final String MESSAGE_UNKNOWN_ERROR = "BoneKit - RN Run unknown error";



    /**
     * The monitor map uses the key "message" while the event payload uses "msg". For example,
     * send(BUNDLE_NOT_EXIST, MESSAGE_BUNDLE_NOT_EXIST, props) posts
     * {"code":"B40006","msg":"BoneKit - Business bundle resource is not exist","props":props}.
     */
    public static void send(String code, String msg, JSONObject pageProps) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("title", "load error, send notification");
        JSONObject rntmpNotify = new JSONObject();
        map.put("code", code);
        map.put("message", msg);
        Monitor.e("BoneErrorReport", map);
        rntmpNotify.put("code", code);
        rntmpNotify.put("msg", msg);
        rntmpNotify.put("props", pageProps);
        EventBus.getDefault().post(new RNNotify(rntmpNotify));
    }
    /**
     * Event type that EventBus subscribers receive for a load error; data holds the code, msg and
     * props object built in send.
     */
    public static class RNNotify {

        public JSONObject data;

        public RNNotify(JSONObject data) {
            this.data = data;
        }

        public JSONObject getData() {
            return data;
        }

        public void setData(JSONObject data) {
            this.data = data;
        }
    }
}
