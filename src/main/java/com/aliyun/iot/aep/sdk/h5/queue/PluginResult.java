package com.aliyun.iot.aep.sdk.h5.queue;

import org.json.JSONObject;

import java.util.List;

/**
 * A result the native side sends to a page's callback: its status, and its message encoded by type
 * (the numbers NativeToJsMessageQueue writes: 1 string, 2 JSON, 3 number, 4 boolean, 5 null, 6 array
 * buffer, 7 binary string, 8 multipart).
 */
public class PluginResult {

    public enum Status {
        NO_RESULT,
        OK,
        ERROR
    }

    public static final int MESSAGE_TYPE_JSON = 2;
    public static final int MESSAGE_TYPE_NULL = 5;

    private final int status;
    private final int messageType;
    private String encodedMessage;
    private String strMessage;
    private List<PluginResult> multipartMessages;
    private final boolean keepCallback = false;

    public PluginResult(Status status) {
        this.status = status.ordinal();
        this.messageType = MESSAGE_TYPE_NULL;
        this.encodedMessage = "null";
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status.ordinal();
        if (message == null) {
            this.messageType = MESSAGE_TYPE_NULL;
            this.encodedMessage = "null";
        } else {
            this.messageType = MESSAGE_TYPE_JSON;
            this.encodedMessage = message.toString();
        }
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    public int getStatus() {
        return status;
    }

    public int getMessageType() {
        return messageType;
    }

    /**
     * @return the message as JSON text
     */
    public String getMessage() {
        return encodedMessage;
    }

    /**
     * @return a string message as it is
     */
    public String getStrMessage() {
        return strMessage;
    }

    public int getMultipartMessagesSize() {
        return multipartMessages == null ? 0 : multipartMessages.size();
    }

    public PluginResult getMultipartMessage(int index) {
        return multipartMessages.get(index);
    }
}
