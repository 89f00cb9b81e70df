/* Stands in for the account SDK (sign-in service) the account pages build on; its service is the cloud stand-in. */
package com.alibaba.sdk.android.openaccount.message;

import com.alibaba.sdk.android.openaccount.util.ResourceUtils;

/** The account SDK's messages by number; their texts are the strings ali_sdk_openaccount_message_<number>. */
public class MessageUtils {

    public static Message createMessage(int code, Object... args) {
        Message message = new Message();
        message.code = code;
        String text = ResourceUtils.getString("ali_sdk_openaccount_message_" + code);
        message.message = args.length == 0 || text == null ? text : String.format(text, args);
        return message;
    }
}
