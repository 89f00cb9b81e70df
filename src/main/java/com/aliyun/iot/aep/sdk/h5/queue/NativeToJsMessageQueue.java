/*
 * Queues results and events on their way from native code to the page and hands them to a
 * pluggable BridgeMode. addPluginResult and addJavaScript wrap each entry as a JsMessage and
 * enqueue it; if a mode is set and the queue is not paused, the mode is notified. EvalBridgeMode
 * then pops a batch with popAndEncodeAsJs on the UI thread and evaluates it in the WebView. Events
 * skip the message list: sendEvent forwards them straight to the mode, or parks them while paused,
 * and setPaused(false) flushes both. Enqueueing, popping, resetting and event sending all
 * synchronize on the queue instance.
 */
package com.aliyun.iot.aep.sdk.h5.queue;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.aliyun.iot.aep.sdk.h5.BoneWebView;
import com.aliyun.iot.aep.sdk.h5.utils.log.ALog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the list of messages to be sent to the WebView.
 */
public class NativeToJsMessageQueue {

    // Maximum encoded size of one batch of messages; 0 or less means no limit.
    public static int maxBatchSize = 524288000;

    /**
     * Name of the JavaScript function that popAndEncodeAsJs wraps each result in; it stays empty
     * until setCallBackMethodName is called.
     */
    public String callBackMethodName = "";

    /**
     * Name of the JavaScript function that events go through; it is passed to BridgeMode.sendEvent
     * as the first argument.
     */
    public String eventCallBackMethodName = "";

    /**
     * Events queued while paused; sent when {@link #setPaused(boolean)} is set to false.
     */
    public List<EventMessage> pendingEvents = new LinkedList<EventMessage>();

    /**
     * Messages not yet popped, in FIFO order.
     */
    public final LinkedList<JsMessage> pendingMessages = new LinkedList<JsMessage>();
    /**
     * While true, enqueue still stores messages but does not notify the mode, and sendEvent parks
     * events in pendingEvents.
     */
    public boolean paused;

    /**
     * Null means the bridge is disabled: enqueue and sendEvent drop their input, and popAndEncode
     * returns null.
     */
    public BridgeMode bridgeMode;

    /**
     * This abstract inner class contains the methods that must be implemented to create an specific bridge
     * mode.
     */
    public static abstract class BridgeMode {
        /**
         * The queue invokes this while holding its own lock, from enqueue, setPaused and reset.
         * The mode decides when and how to pop.
         */
        public abstract void onNativeToJsMessageAvailable(final NativeToJsMessageQueue queue);

        /**
         * No-op hooks by default; EvalBridgeMode overrides reset but not notifyOfFlush.
         */
        public void reset() {
        }

        public void notifyOfFlush(final NativeToJsMessageQueue queue, boolean fromOnlineEvent) {
        }

        public void sendEvent(final String callBackMethodName, final String methodName, final JSONObject parameters) {
        }
    }

    /**
     * Delivers messages and events by evaluating JavaScript in the WebView.
     */
    public static class EvalBridgeMode extends BridgeMode {
        public final Activity activity;
        /**
         * Volatile because reset can set it on one thread while posted runnables read it on the UI
         * thread.
         */
        public volatile boolean destroyed;
        public BoneWebView webView;

        public EvalBridgeMode(BoneWebView webView, Activity activity) {
            this.webView = webView;
            this.activity = activity;
        }


        @Override
        public void onNativeToJsMessageAvailable(final NativeToJsMessageQueue queue) {
            // Popping happens inside the posted runnable. When several notifications queue several
            // runnables, the first pops everything that fits, and the later ones find the list
            // empty and get null.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String js = queue.popAndEncodeAsJs();
                    // Messages popped after the mode is destroyed are discarded, not put back.
                    if (js != null && !destroyed) {
                        webView.evaluateJavascript(js, null);
                    }
                }
            });
        }

        @Override
        public void reset() {
            super.reset();
            // Once set, runnables still waiting on the UI thread skip evaluation; this mode is
            // never re-enabled.
            destroyed = true;
            webView = null;
        }

        @Override
        public void sendEvent(final String methodName, final String callBack, final JSONObject parameters) {
            ALog.d("EvalBridgeMode", "sendEvent:methodName:" + methodName + ";parameters:" + (parameters == null ? "{}" : parameters.toString()));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(methodName);
                    buffer.append("(");
                    buffer.append("'");
                    StringBuilder escapedCallBack = new StringBuilder();
                    appendJsStringContent(callBack, escapedCallBack);
                    buffer.append(escapedCallBack);
                    buffer.append("'");
                    buffer.append(",");
                    buffer.append("'");
                    if (parameters == null) {
                        buffer.append(Base64.encodeToString("{}".getBytes(), Base64.NO_WRAP));
                    } else {
                        buffer.append(Base64.encodeToString(parameters.toString().getBytes(), Base64.NO_WRAP));
                    }
                    buffer.append("'");
                    buffer.append(")");
                    // Evaluation is skipped once reset has marked the mode destroyed.
                    if (!TextUtils.isEmpty(buffer) && !destroyed) {
                        ALog.d("EvalBridgeMode", "sendEvent:methodName:" + methodName + "   " + buffer);
                        webView.evaluateJavascript(buffer.toString(), null);
                    }
                }
            });
        }
    }

    /**
     * An event parked while the queue is paused; the private constructor means only this class
     * creates them.
     */
    public static class EventMessage {

        public String methodName;

        public JSONObject parameters;

        private EventMessage(String methodName, JSONObject parameters) {
            this.methodName = methodName;
            this.parameters = parameters;
        }
    }


    /**
     * One queued item. It is either a raw JavaScript statement stored in callbackId with a null
     * result, or a PluginResult addressed to a callback id.
     */
    public static class JsMessage {
        public final String callbackId;
        public final PluginResult result;

        public JsMessage(String js) {
            // throw null raises a NullPointerException, so a null statement is rejected here.
            if (js == null) {
                throw null;
            }
            callbackId  = js;
            result = null;
        }

        public JsMessage(PluginResult result, String callbackId) {
            // Both the callback id and the result are required; either one null throws
            // NullPointerException.
            if (callbackId == null || result == null) {
                throw null;
            }
            this.callbackId = callbackId;
            this.result = result;
        }

        /**
         * Length of the payload written by {@link #encodeAsMessage(StringBuilder, PluginResult)}.
         */
        public static int calculateEncodedLength(PluginResult result) {
            switch (result.getMessageType()) {
                case 1: // string
                    // Each typed case counts the one-letter prefix that encodeAsMessage writes
                    // plus the payload, so a string result "hi" gives 1 + 2 = 3 for "shi".
                    return result.getStrMessage().length() + 1;
                case 3: // number
                    return result.getMessage().length() + 1;
                case 4: // boolean
                case 5: // null
                    return 1;
                case 6: // array buffer
                    return result.getMessage().length() + 1;
                case 7: // binary string
                    return result.getMessage().length() + 1;
                case 8: { // multipart
                    // Starts at 1 for the 'M', then adds each part's length digits, one space and
                    // the part's own length. One string part "hi" gives 1 + 1 + 1 + 3 = 6, which
                    // is the length of M3 shi.
                    int ret = 1;
                    for (int i = 0; i < result.getMultipartMessagesSize(); i++) {
                        int length = calculateEncodedLength(result.getMultipartMessage(i));
                        ret += String.valueOf(length).length() + 1 + length;
                    }
                    return ret;
                }
                default:
                    // Other types are written with no prefix, so only the message length counts.
                    return result.getMessage().length();
            }
        }

        /**
         * Writes the result payload as a JavaScript expression.
         */
        public void encodeAsJsMessage(StringBuilder sb) {
            int type = result.getMessageType();
            switch (type) {
                case 5:
                    sb.append("null");
                    break;
                case 6:
                    sb.append("cordova.require('cordova/base64').toArrayBuffer('");
                    sb.append(result.getMessage());
                    sb.append("')");
                    break;
                case 7:
                    sb.append("atob('");
                    sb.append(result.getMessage());
                    sb.append("')");
                    break;
                // Parts are written one after another with commas between them, so in appendJsCall
                // they become separate call arguments.
                case 8:
                    int size = result.getMultipartMessagesSize();
                    for (int i = 0; i < size; i++) {
                        PluginResult subresult = result.getMultipartMessage(i);
                        new JsMessage(subresult, callbackId).encodeAsJsMessage(sb);
                        if (i < size - 1) {
                            sb.append(",");
                        }
                    }
                    break;
                default:
                    // Any other type is sent as base64 of getMessage() inside single quotes, and
                    // the page must decode it; the base64 alphabet has no quote characters, so no
                    // escaping is needed.
                    sb.append("'");
                    sb.append(Base64.encodeToString(result.getMessage().getBytes(), Base64.NO_WRAP));
                    sb.append("'");
                    break;
            }
        }

        public int estimateSize() {
            // This matches the length of encodeAsMessage output. A raw statement is 'J' plus its
            // text. A result is the status digits plus the S/F letter, the keep flag and two
            // spaces (2 + 1 + 1), the callback id and the payload.
            if (result == null) {
                return callbackId.length() + 1;
            }
            int statusLen = String.valueOf(result.getStatus()).length();
            return statusLen + 2 + 1 + callbackId.length() + 1 + calculateEncodedLength(result);
        }

        public static void encodeAsMessage(StringBuilder sb, PluginResult result) {
            int type = result.getMessageType();
            switch (type) {
                case 1:
                    sb.append('s');
                    sb.append(result.getStrMessage());
                    break;
                case 3:
                    sb.append('n')
                            .append(result.getMessage());
                    break;
                case 4:
                    // A boolean message is taken to start with t or f, and only that first
                    // character is written.
                    sb.append(result.getMessage().charAt(0)); // t/f
                    break;
                case 5:
                    sb.append('N');
                    break;
                case 6:
                    sb.append('A')
                            .append(result.getMessage());
                    break;
                case 7:
                    sb.append('S')
                            .append(result.getMessage());
                    break;
                case 8:
                    sb.append('M');
                    for (int i = 0; i < result.getMultipartMessagesSize(); i++) {
                        PluginResult subresult = result.getMultipartMessage(i);
                        int len = calculateEncodedLength(subresult);
                        // Each part gets its encoded length and a space in front, so a reader can
                        // split the parts without delimiters.
                        sb.append(String.valueOf(len))
                                .append(' ');
                        encodeAsMessage(sb, subresult);
                    }
                    break;
                default:
                    sb.append(result.getMessage());
                    break;
            }
        }

        public void encodeAsMessage(StringBuilder sb) {
            if (result == null) {
                // A raw statement is marked with J and carried unchanged.
                sb.append('J')
                        .append(callbackId);
                return;
            }

            int status = result.getStatus();
            boolean noResult = status == PluginResult.Status.NO_RESULT.ordinal();
            boolean resultOk = status == PluginResult.Status.OK.ordinal();
            boolean keepCallback = result.getKeepCallback();
            // Writes S for OK or NO_RESULT and F for anything else, then 1 or 0 for keepCallback,
            // the status number, a space, the callback id, a space and the payload.
            sb.append(!noResult && !resultOk ? 'F' : 'S')
                    .append(keepCallback ? '1' : '0')
                    .append(status)
                    .append(' ')
                    .append(callbackId)
                    .append(' ');
            encodeAsMessage(sb, result);
        }

        /**
         * Writes a call of {@code jsCallbackMethod} with the callback id and the encoded result.
         */
        public void appendJsCall(String jsCallbackMethod, StringBuilder sb) {
            // A raw statement is emitted unchanged, as the JavaScript to run.
            if (result == null) {
                sb.append(callbackId);
                return;
            }
            int status = result.getStatus();
            boolean success = (status == PluginResult.Status.OK.ordinal()) || (status == PluginResult.Status.NO_RESULT.ordinal());
            sb.append(jsCallbackMethod);
            sb.append("(");
            sb.append("'");
            appendJsStringContent(callbackId, sb);
            sb.append("'");
            sb.append(",");
            // On success the second argument is '' and the payload comes third; on failure the
            // payload comes second and '' last. For example, an OK result for id c1 through cb
            // gives cb('c1','',payload);.
            if (success) {
                sb.append("''");
                sb.append(",");
                encodeAsJsMessage(sb);
            } else {
                encodeAsJsMessage(sb);
                sb.append(",");
                sb.append("''");
            }
            sb.append(");");
        }
    }

    /**
     * Changes the bridge mode.
     *
     * @param value The bridge mode.
     */
    public void setBridgeMode(BridgeMode value) {
        // Messages and events that arrive before a mode is set are dropped, so this must run
        // before results can arrive.
        bridgeMode = value;
    }

    public void setEventCallBackMethodName(String methodName) {
        // Rejects null or empty names.
        if (TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("methodName can not be empty");
        }
        eventCallBackMethodName = methodName;
    }

    public void setCallBackMethodName(String methodName) {
        // Rejects null or empty names; until this is called, result calls use an empty function
        // name.
        if (TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("methodName can not be empty");
        }
        callBackMethodName = methodName;
    }

    /**
     * Pauses or resumes delivery; pending messages and events are sent on resume.
     */
    public void setPaused(boolean pause) {
        // Pausing twice only logs an error; the flag is simply overwritten.
        if (paused && pause) {
            ALog.e("JsMessageQueue", "nested call to setPaused detected.");
        }
        ALog.d("JsMessageQueue", "setPaused()" + pause);
        paused = pause;

        // On resume, queued messages trigger one notification and parked events are replayed in
        // arrival order. The events are then cleared even when no mode is set, so they are lost in
        // that case.
        if (!pause) {
            synchronized (this) {
                if (!this.pendingMessages.isEmpty() && bridgeMode != null) {
                    bridgeMode.onNativeToJsMessageAvailable(this);
                }
                if (bridgeMode != null) {
                    for (EventMessage message : pendingEvents) {
                        bridgeMode.sendEvent(eventCallBackMethodName, message.methodName, message.parameters);
                    }
                }
                pendingEvents.clear();
            }
        }
    }

    /**
     * Adds a JS message to be sent to the JavaScript.
     */
    public void addJavaScript(String statement) {
        enqueue(new JsMessage(statement));
    }

    /**
     * Adds a Plugin Result to the list of results to be sent to the JavaScript.
     *
     * @param result     The plugin result.
     * @param callbackId The callback id used by JavaScript to locate the callback.
     */
    public void addPluginResult(PluginResult result, String callbackId) {
        // A null callbackId is logged and dropped; a null result throws once its status is read.
        if (callbackId == null) {
            ALog.e("JsMessageQueue", "Got plugin result with no callbackId");
            return;
        }

        int noResult = (result.getStatus() == PluginResult.Status.NO_RESULT.ordinal()) ? 1 : 0;
        boolean keepCallback = result.getKeepCallback();

        //Do not convert a no-result + keepCallback to JS, its a no-op
        if (noResult != 0 && keepCallback) {
            return;
        }

        enqueue(new JsMessage(result, callbackId));
    }

    private void enqueue(JsMessage message) {
        synchronized (this) {
            // With no mode set the message is dropped rather than held.
            if (bridgeMode == null) {
                ALog.d("JsMessageQueue", "Dropping Native->JS message due to disabled bridge");
                return;
            }
            pendingMessages.add(message);
            // While paused the message stays queued, and setPaused(false) sends the notification
            // later.
            if (!paused) {
                bridgeMode.onNativeToJsMessageAvailable(this);
            }

        }
    }

    public boolean isEmpty() {
        return pendingMessages.isEmpty();
    }

    private static void appendJsStringContent(String value, StringBuilder sb) {
        if (value == null) {
            sb.append("null");
            return;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
    }

    /**
     * Size of one entry in popAndEncode output: the estimate plus its decimal length prefix and a
     * space, so an 11-character message costs 11 + 2 + 1 = 14.
     */
    private int messageSize(JsMessage message) {
        int messageSize = message.estimateSize();
        return messageSize + String.valueOf(messageSize).length() + 1;
    }

    /**
     * Pops at least one message, and as many as fit within {@link #maxBatchSize},
     * and encodes them into a single bridge message. A trailing '*' means more messages are pending.
     */
    public String popAndEncode(boolean fromOnlineEvent) {
        synchronized (this) {
            if (bridgeMode == null) {
                // Do nothing if the bridge is disabled.
                return null;
            }
            // The mode is told of every flush attempt, including ones that find the list empty.
            bridgeMode.notifyOfFlush(this, fromOnlineEvent);
            if (pendingMessages.isEmpty()) {
                return null;
            }
            int length = 0;
            int numMessagesToSend = 0;
            for (JsMessage message : pendingMessages) {
                int stringObjectLength = messageSize(message);
                // The first message is always taken, even when it alone exceeds maxBatchSize, so
                // an oversized message cannot stall the queue; a limit of 0 or less takes
                // everything.
                if (numMessagesToSend > 0 && length + stringObjectLength > maxBatchSize && maxBatchSize > 0) {
                    break;
                }
                length += stringObjectLength;
                numMessagesToSend++;
            }
            StringBuilder sb = new StringBuilder(length);
            for (int j = 0; j < numMessagesToSend; ++j) {
                JsMessage message = pendingMessages.removeFirst();
                appendMessage(message, sb);
            }
            // A trailing * tells the reader that more messages remain.
            if (pendingMessages.isEmpty() == false){
                sb.append('*');
            }
            return sb.toString();
        }
    }

    private void appendMessage(JsMessage message, StringBuilder sb) {
        int msgLen = message.estimateSize();
        sb.append(msgLen);
        sb.append(' ');
        message.encodeAsMessage(sb);
    }

    /**
     * Pops as many messages as fit within {@link #maxBatchSize} and encodes them
     * as JavaScript calls of the callback method.
     */
    public String popAndEncodeAsJs() {
        synchronized (this) {
            int length = pendingMessages.size();
            if (length == 0) {
                return null;
            }
            int totalPayloadLen = 0;
            int numMessagesToSend = 0;
            for (JsMessage message : pendingMessages) {
                // Adds a fixed 50 characters per message on top of the estimate. The total only
                // caps the batch and presizes the builder.
                int messageSize = message.estimateSize() + 50;
                // Same rule as popAndEncode: the first message is always taken, and a limit of 0
                // or less takes everything.
                if (numMessagesToSend > 0 && totalPayloadLen + messageSize > maxBatchSize && maxBatchSize > 0) {
                    break;
                }
                totalPayloadLen += messageSize;
                numMessagesToSend++;
            }
            // If all messages are sent, the last one needs no wrapping.
            boolean willSendAllMessages = numMessagesToSend == pendingMessages.size();
            // Wrap each statement in a try/finally so that if one throws it does
            // not affect the next.
            int builderInitSize = totalPayloadLen + (willSendAllMessages ? 0 : 100);
            StringBuilder sb = new StringBuilder(builderInitSize);
            for (int i = 0; i < numMessagesToSend; ++i) {
                JsMessage message = pendingMessages.removeFirst();
                // Every call except a final one is opened as try{call}finally{, so an exception in
                // one call still lets the rest run. Three messages all sent give
                // try{A}finally{try{B}finally{C}}.
                if (willSendAllMessages && (i + 1 == numMessagesToSend)) {
                    message.appendJsCall(callBackMethodName, sb);
                } else {
                    sb.append("try{");
                    message.appendJsCall(callBackMethodName, sb);
                    sb.append("}finally{");
                }
            }
            // When messages remain, the innermost block schedules a cordova polling call so the
            // page asks for the next batch. In that case every message opened a finally block, so
            // the loop closes all of them.
            if (!willSendAllMessages) {
                sb.append("window.setTimeout(function(){cordova.require('cordova/plugin/android/polling').pollOnce();},0);");
            }
            for (int i = willSendAllMessages ? 1 : 0; i < numMessagesToSend; ++i) {
                sb.append('}');
            }
            return sb.toString();
        }
    }

    /**
     * Clears all pending messages without sending them.
     */
    public void reset() {
        // Drops every queued message and resets the mode; for EvalBridgeMode that disables it for
        // good.
        synchronized (this) {
            pendingMessages.clear();
            synchronized (this) {
                if (bridgeMode != null) {
                    bridgeMode.reset();

                    if (!paused && !pendingMessages.isEmpty()) {
                        bridgeMode.onNativeToJsMessageAvailable(this);
                    }
                }
            }
        }
    }

    /**
     * Sends an event to JavaScript through the event callback method, or queues it
     * (keeping at most 100) while paused.
     *
     * @param methodName  The key of the eventListener.
     * @param parameters  Event parameters, may be null.
     */
    public void sendEvent(final String methodName, final JSONObject parameters) {
        ALog.d("JsMessageQueue", "sendEvent:" + "methodName:" + methodName + ";" + "parameters:" + (parameters == null ? "{}" : parameters.toString()));
        // Events are not batched with messages. While paused, at most 100 are kept and the oldest
        // goes first, so the 101st event evicts the first.
        synchronized (this) {
            if (bridgeMode == null) {
                ALog.d("JsMessageQueue", "Dropping Native->JS message due to disabled bridge");
                return;
            }
            if (!paused) {
                // The event callback function name goes first, and EvalBridgeMode writes it as the
                // function to call.
                bridgeMode.sendEvent(eventCallBackMethodName, methodName, parameters);
            } else {
                pendingEvents.add(new EventMessage(methodName, parameters));
                if (pendingEvents.size() > 100) {
                    pendingEvents.remove(0);
                }
            }
        }
    }
}
