/*
 * Holds a plugin call's result as a status number and a message already encoded as a JavaScript
 * literal, tagged by type. Each constructor sets the type and encoding together: no message
 * encodes as null, a string as a quoted literal, and a JSON object as its text. keepCallback and
 * the multipart list are set after construction.
 */
package com.aliyun.sdk.lighter.bridge.caller.queue;

import org.json.JSONObject;

import java.util.List;

/**
 * The result of a plugin call queued to the page: its status, and the message encoded by its type
 * (as NativeToJsMessageQueue writes it).
 */
public class PluginResult {
    public static final int MESSAGE_TYPE_STRING = 1;
    public static final int MESSAGE_TYPE_JSON = 2;
    public static final int MESSAGE_TYPE_NUMBER = 3;
    public static final int MESSAGE_TYPE_BOOLEAN = 4;
    public static final int MESSAGE_TYPE_NULL = 5;
    public static final int MESSAGE_TYPE_ARRAYBUFFER = 6;
    public static final int MESSAGE_TYPE_BINARYSTRING = 7;
    public static final int MESSAGE_TYPE_MULTIPART = 8;

    public enum Status {
        NO_RESULT,
        OK,
        ERROR
    }

    /**
     * Kept as the enum ordinal: NO_RESULT 0, OK 1, ERROR 2.
     */
    public final int status;
    public final int messageType;
    public boolean keepCallback = false;
    public String strMessage;
    public String encodedMessage;
    public List<PluginResult> multipartMessages;

    public PluginResult(Status status) {
        this.status = status.ordinal();
        this.messageType = MESSAGE_TYPE_NULL;
        // The literal null stands for no message, so the encoded text is never empty.
        this.encodedMessage = "null";
    }

    public PluginResult(Status status, String message) {
        this.status = status.ordinal();
        this.messageType = message == null ? MESSAGE_TYPE_NULL : MESSAGE_TYPE_STRING;
        this.strMessage = message;
        // quote turns hi into "hi" with escapes, so the encoded form can be placed directly into
        // script.
        this.encodedMessage = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status.ordinal();
        this.messageType = MESSAGE_TYPE_JSON;
        // The object must be non-null; its JSON text is already a literal, so it is not quoted
        // again.
        this.encodedMessage = message.toString();
    }

    public int getStatus() {
        return status;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMessage() {
        return encodedMessage;
    }

    public String getStrMessage() {
        return strMessage;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    public int getMultipartMessagesSize() {
        // Reports 0 when there are no parts, so callers can loop without a null check.
        return multipartMessages == null ? 0 : multipartMessages.size();
    }

    public PluginResult getMultipartMessage(int index) {
        return multipartMessages.get(index);
    }
}
