/* Stands in for the push SDK: the token and messages a phone-maker push channel reports, handed to the app. */
package com.alibaba.sdk.android.push.impl;

import com.alibaba.sdk.android.push.register.ThirdPushManager;

import org.json.JSONObject;

/** Reads an Honor channel message: its JSON, or the text as the body when it is not JSON. */
public class HonorParserImpl implements ThirdPushManager.ThirdPushParser {
    @Override
    public String parseMessage(String keyword, String content) {
        if (!ThirdPushManager.ThirdPushReportKeyword.HONOR.thirdMsgKeyword.equals(keyword) || content == null) return content;
        try {
            return new JSONObject(content).toString();
        } catch (Exception notJson) {
            try {
                return new JSONObject().put("body", content).toString();
            } catch (Exception e) {
                return content;
            }
        }
    }
}
