/* Stands in for the push SDK: the token and messages a phone-maker push channel reports, handed to the app. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone-maker push channels report here: their token (kept in the app's preferences) and their messages
 * (passed through the registered parsers and broadcast to the app).
 */
public class ThirdPushManager {

    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.THIRD_PUSH_MESSAGE";

    public enum ThirdPushReportKeyword {
        HONOR("HONOR_TOKEN", "HONOR_MSG");

        public final String thirdTokenKeyword;
        public final String thirdMsgKeyword;

        ThirdPushReportKeyword(String thirdTokenKeyword, String thirdMsgKeyword) {
            this.thirdTokenKeyword = thirdTokenKeyword;
            this.thirdMsgKeyword = thirdMsgKeyword;
        }
    }

    /** Turns a channel message into what the app is given. */
    public interface ThirdPushParser {
        String parseMessage(String keyword, String content);
    }

    private static final List<ThirdPushParser> parsers = new ArrayList<ThirdPushParser>();

    public static synchronized void registerImpl(ThirdPushParser parser) {
        parsers.add(parser);
    }

    public static synchronized void reportToken(Context context, String keyword, String token, String version) {
        context.getSharedPreferences("third_push", Context.MODE_PRIVATE).edit().putString(keyword, token).apply();
    }

    public static synchronized String getToken(Context context, String keyword) {
        return context.getSharedPreferences("third_push", Context.MODE_PRIVATE).getString(keyword, null);
    }

    public static synchronized void onPushMsg(Context context, String keyword, String content) {
        String message = content;
        for (ThirdPushParser parser : parsers) message = parser.parseMessage(keyword, message);
        Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra("keyword", keyword);
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
