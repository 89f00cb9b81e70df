/*
 * Buffers messages going from native code to a JavaScript page and hands them to a pluggable
 * BridgeMode for delivery. Producers call addJavaScript or addPluginResult; enqueue appends under
 * the queue's monitor and, unless paused, tells the bridge mode that messages are waiting. The
 * bridge mode then drains them with popAndEncode (length-prefixed text) or popAndEncodeAsJs (a
 * JavaScript string calling callbackMethodName). Events take a separate path through sendEvent:
 * they go straight to the bridge mode, or while paused wait in pendingEvents until
 * setPaused(false). With no bridge mode set, enqueued messages and events are dropped.
 */
package com.aliyun.sdk.lighter.bridge.caller.queue;

import android.text.TextUtils;
import android.util.Base64;

import com.aliyun.alink.linksdk.tools.ALog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class NativeToJsMessageQueue {

	/**
	 * Upper bound on the characters returned by one popAndEncode or popAndEncodeAsJs batch;
	 * 500*1024*1024 is 524,288,000. A value of zero or less disables the cap.
	 */
	public static int maxPayloadSize = 500*1024*1024;

	public BridgeMode bridgeMode;

	public boolean paused;

	public String callbackMethodName = "";
	public String eventCallbackMethodName = "";

	/**
	 * Events held while paused, oldest first; sendEvent caps them at 100.
	 */
	public List<EventMessage> pendingEvents = new LinkedList<EventMessage>();


	public static class EventMessage {
		public String methodName;
		public JSONObject parameters;

		public EventMessage(String methodName, JSONObject parameters) {
			this.methodName = methodName;
			this.parameters = parameters;
		}
	}

	/**
	 * Only onNativeToJsMessageAvailable must be implemented; the other hooks default to doing
	 * nothing.
	 */
	public static abstract class BridgeMode {
		public abstract void onNativeToJsMessageAvailable(NativeToJsMessageQueue queue);
		public void notifyOfFlush(NativeToJsMessageQueue queue, boolean fromOnlineEvent) {}
		public void reset() {
		}
		public void sendEvent(String callbackMethodName,String methodName,JSONObject parameters){}
	}

	public final LinkedList<JsMessage> messages = new LinkedList<JsMessage>();

	/**
	 * Size of one message as encodeMessage writes it: body length, its decimal digits and one
	 * space. A body of 12 chars gives "12 " plus 12 chars, so 1 + 12 + 2 = 15.
	 */
	public final int messageLength(JsMessage message){
		int messageLength = message.encodedLength();
		int digits = String.valueOf(messageLength).length();
		return 1 + messageLength + digits;
	}

	public void addJavaScript(String statement) {
		this.enqueue(new JsMessage(statement));
	}

	public void addPluginResult(PluginResult result, String callbackId) {
		if (callbackId == null) {
			ALog.e("JsMessageQueue","Got plugin result with no callbackId");
			return;
		}
		// Don't send anything if there is no result and there is no need to
		// clear the callbacks.
		boolean noResult = result.getStatus() == PluginResult.Status.NO_RESULT.ordinal();
		boolean keepCallback = result.getKeepCallback();
		if (noResult && keepCallback) {
			return;
		}
		JsMessage message = new JsMessage(result, callbackId);
		this.enqueue(message);
	}

	public final void enqueue(JsMessage message) {
		synchronized(this) {
			// Without a bridge mode the message is discarded, not kept for later.
			if (bridgeMode == null) {
				ALog.d("JsMessageQueue","Dropping Native->JS message due to disabled bridge");
				return;
			}
			messages.add(message);
			if (!this.paused) {
				// Called while holding the queue's monitor; the bridge mode may drain the queue
				// from here on the same thread.
				bridgeMode.onNativeToJsMessageAvailable(this);
			}
		}
	}

	public boolean isEmpty() {
		return messages.isEmpty();
	}

	public String popAndEncode(boolean fromOnlineEvent) {
		synchronized (this) {
			if (bridgeMode == null) {
				return null;
			}
			// The bridge mode is told of the flush before the empty check, so it hears of it even
			// when nothing is returned.
			bridgeMode.notifyOfFlush(this, fromOnlineEvent);
			if (messages.isEmpty()) {
				return null;
			}

			int totalPayloadLen = 0;
			int numMessagesToSend = 0;
			for (JsMessage message : messages) {
				int messageSize = messageLength(message);
				// The first message is always taken even if it alone exceeds the cap. With a cap
				// of 100 and sizes 60 then 50, 60 is taken, 60 + 50 = 110 > 100 stops the loop,
				// one message is sent and '*' is appended.
				if (numMessagesToSend > 0 && totalPayloadLen + messageSize > maxPayloadSize && maxPayloadSize > 0){
					break;
				}
				totalPayloadLen += messageSize;
				numMessagesToSend += 1;
			}

			StringBuilder sb = new StringBuilder(totalPayloadLen);
			for (int i = 0; i < numMessagesToSend; ++i) {
				JsMessage message = messages.removeFirst();
				encodeMessage(message, sb);
			}
			if (!messages.isEmpty()) {
				// Attach a char to indicate that there are more messages pending.
				sb.append('*');
			}
			return sb.toString();
		}
	}

	/**
	 * Writes "<body length> <body>", the framing whose size messageLength computes.
	 */
	public final void encodeMessage(JsMessage message, StringBuilder sb) {
		int messageSize = message.encodedLength();
		sb.append(messageSize).append(' ');
		message.appendTo(sb);
	}

	/**
	 * Drains as one JavaScript string; unlike popAndEncode it neither checks bridgeMode nor calls
	 * notifyOfFlush. Messages are nested in try/finally so a throwing statement does not stop the
	 * later ones: three messages A, B, C that all fit give "try{A}finally{try{B}finally{C}}".
	 */
	public String popAndEncodeAsJs() {
		synchronized (this) {
			int length = messages.size();
			if (length == 0) {
				return null;
			}
			int totalPayloadLen = 0;
			int numMessagesToSend = 0;
			for (JsMessage message : messages) {
				// The extra 50 per message budgets for the try/finally wrapper text.
				int messageSize = message.encodedLength() + 50; // overhead for 'try{}finally{}', etc.
				if (numMessagesToSend > 0 && totalPayloadLen + messageSize > maxPayloadSize && maxPayloadSize > 0){
					break;
				}
				totalPayloadLen += messageSize;
				numMessagesToSend += 1;
			}
			boolean willSendAllMessages = numMessagesToSend == messages.size();
			// The extra 100 leaves room for the polling statement appended when messages remain.
			StringBuilder sb = new StringBuilder(totalPayloadLen + (willSendAllMessages ? 0 : 100));
			for (int i = 0; i < numMessagesToSend; ++i) {
				JsMessage message = messages.removeFirst();
				// When everything is sent the last message needs no wrapper, since nothing follows
				// it.
				if (willSendAllMessages && (i + 1 == numMessagesToSend)) {
					message.appendJavaScript(callbackMethodName, sb);
				} else {
					sb.append("try{");
					message.appendJavaScript(callbackMethodName, sb);
					sb.append("}finally{");
				}
			}
			if (!willSendAllMessages) {
				// With messages left over, the innermost finally schedules a poll so the page
				// fetches the next batch.
				sb.append("window.setTimeout(function(){cordova.require('cordova/plugin/android/polling').pollOnce();},0);");
			}
			// One closing brace per opened finally: all of them when the poll was added, otherwise
			// one fewer because the last message was not wrapped.
			for (int i = willSendAllMessages ? 1 : 0; i < numMessagesToSend; ++i) {
				sb.append('}');
			}
			return sb.toString();
		}
	}

	/**
	 * Setting null disables the bridge, so later enqueue and sendEvent calls drop their input.
	 */
	public void setBridgeMode(BridgeMode value) {
		bridgeMode = value;
	}

	/**
	 * Null and empty names are rejected, so the name used by appendJavaScript is never blank once
	 * set here.
	 */
	public void setCallBackMethodName(String methodName){
		if(TextUtils.isEmpty(methodName)){
			throw new IllegalArgumentException("methodName can not be empty");
		}
		callbackMethodName = methodName;
	}

	public void setEventCallBackMethodName(String methodName){
		if(TextUtils.isEmpty(methodName)){
			throw new IllegalArgumentException("methodName can not be empty");
		}
		eventCallbackMethodName = methodName;
	}

	/**
	 * Unpausing announces any queued messages and then replays the held events in order.
	 */
	public void setPaused(boolean value) {
		// A repeated pause is only logged; the flag is simply set again.
		if (paused && value) {
			ALog.e("JsMessageQueue","nested call to setPaused detected." );
		}
		ALog.d("JsMessageQueue","setPaused()"+value);
		paused = value;
		if (!value) {
			synchronized (this) {
				// Don't want to fire the callback if there's no bridge.
				if (!messages.isEmpty() && bridgeMode != null) {
					this.bridgeMode.onNativeToJsMessageAvailable(this);
				}
				// Deliver the events queued while paused.
				if (bridgeMode != null) {
					for (EventMessage eventMessage: pendingEvents ){
						bridgeMode.sendEvent(eventCallbackMethodName,
								eventMessage.methodName,
								eventMessage.parameters);
					}
					// The held events are cleared only after replay through a bridge mode; without
					// one they stay queued.
					pendingEvents.clear();
				}
			}
		}
	}

	/**
	 * Drops every queued message and resets the bridge mode; pendingEvents is left untouched.
	 */
	public void reset() {
		synchronized (this) {
			messages.clear();
			if (bridgeMode == null) {
				return;
			}
			// 通知NativeToJs 消息队列 重置
			bridgeMode.reset();
			// The list was cleared just above, so this fires only if bridgeMode.reset() enqueued
			// new messages on this thread.
			if (!paused && !messages.isEmpty()) {
				bridgeMode.onNativeToJsMessageAvailable(this);
			}
		}
	}

	/**
	 * Either a raw JavaScript statement (result is null and callbackId holds the statement) or a
	 * plugin result bound to its callback id.
	 */
	public static class JsMessage {
		public final String callbackId;
		public final PluginResult result;

		public JsMessage(String statement) {
			if (statement == null) {
				// throw null raises a NullPointerException.
				throw null;
			}
			callbackId = statement;
			result = null;
		}

		public JsMessage(PluginResult result, String callbackId) {
			if (callbackId == null || result == null) {
				throw null;
			}
			this.callbackId = callbackId;
			this.result = result;
		}

		/**
		 * Raw statements encode as 'J' plus the statement. Results encode as 'S' or 'F', then '1'
		 * or '0' for keepCallback, the status number, a space, the callback id, a space and the
		 * encoded result.
		 */
		public void appendTo(StringBuilder sb) {
			if (result == null) {
				sb.append('J').append(callbackId);
				return;
			}
			int status = result.getStatus();
			boolean noResult = status == PluginResult.Status.NO_RESULT.ordinal();
			boolean resultOk = status == PluginResult.Status.OK.ordinal();
			// NO_RESULT and OK count as success and give 'S'; every other status gives 'F'.
			boolean noCallbacks =  noResult || resultOk;
			boolean keepCallback = result.getKeepCallback();

			sb.append(noCallbacks ? 'S' : 'F')
					.append(keepCallback ? '1' : '0')
					.append(status)
					.append(' ')
					.append(callbackId)
					.append(' ');
			appendResult(sb, result);
		}

		/**
		 * Must match appendTo char for char, since the length prefix is read from here. A
		 * statement "x=1" gives 1 + 3 = 4.
		 */
		public int encodedLength() {
			if (result == null) {
				return 1 + callbackId.length();
			}
			return 1 + 1 + String.valueOf(result.getStatus()).length() + 1 + callbackId.length() + 1 + resultEncodedLength(result);
		}

		/**
		 * Mirrors appendResult per message type: types 1, 3, 6 and 7 add one tag char to the
		 * message; types 4 and 5 encode as a single char.
		 */
		public static int resultEncodedLength(PluginResult result) {
			switch (result.getMessageType()) {
				case 1:
					return 1 + result.getStrMessage().length();
				case 3:
					return 1 + result.getMessage().length();
				case 4:
				case 5:
					return 1;
				case 6:
					return 1 + result.getMessage().length();
				case 7:
					return 1 + result.getMessage().length();
				case 8:
					// Type 8 is 'M' plus, for each part, its length in digits, a space and the
					// part. Two parts of length 3 give 1 + (1 + 1 + 3) * 2 = 11, matching "M3 xxx3
					// yyy".
					int ret = 1;
					for (int i = 0; i < result.getMultipartMessagesSize(); i++) {
						int length = resultEncodedLength(result.getMultipartMessage(i));
						int argLength = String.valueOf(length).length();
						ret += 1 + argLength + length; // ' ' + argLength + arg
					}
					return ret;
				default:
					// Other types carry no tag char, as appendResult appends the message
					// unchanged.
					return result.getMessage().length();
			}
		}

		public static void appendResult(StringBuilder sb, PluginResult result) {
			int status = result.getMessageType();
			switch (status) {
				case 4:
					sb.append(result.getMessage().charAt(0)); // t or f.
					break;
				case 5:
					sb.append('N');
					break;
				case 3:
					sb.append('n').append(result.getMessage());
					break;
				case 1:
					sb.append('s').append(result.getStrMessage());
					break;
				case 7:
					sb.append('S').append(result.getMessage());
					break;
				case 6:
					sb.append('A').append(result.getMessage());
					break;
				case 8:
					sb.append('M');
					for (int i = 0; i < result.getMultipartMessagesSize(); i++) {
						PluginResult multipartMessage = result.getMultipartMessage(i);
						sb.append(String.valueOf(resultEncodedLength(multipartMessage)))
								.append(' ');

						appendResult(sb, multipartMessage);
					}
					break;
				default:
					sb.append(result.getMessage());
			}
		}

		/**
		 * Builds the JavaScript expression for the result value: type 7 through atob, type 6
		 * through cordova's base64 toArrayBuffer, type 5 as null, type 8 as a comma-separated list
		 * of its parts, and any other type as a quoted Base64 string of the message bytes.
		 */
		public void appendPayload(StringBuilder sb) {
			int status = result.getMessageType();
			switch (status) {
				case 7:
					sb.append("atob('")
							.append(result.getMessage())
							.append("')");
					break;
				case 6:
					sb.append("cordova.require('cordova/base64').toArrayBuffer('")
							.append(result.getMessage())
							.append("')");
					break;
				case 5:
					sb.append("null");
					break;
				case 8:
					int totalSize = result.getMultipartMessagesSize();
					for (int i = 0; i < totalSize; i++) {
						PluginResult multipartMessage = result.getMultipartMessage(i);
						// Each part is wrapped with the same callback id only to reuse this
						// method; a null part makes the constructor throw.
						JsMessage subMessage = new JsMessage(multipartMessage, callbackId);
						subMessage.appendPayload(sb);
						if (i < totalSize - 1) {
							sb.append(",");
						}
					}
					break;
				default:
					sb.append("'");
					sb.append(Base64.encodeToString(result.getMessage().getBytes(), Base64.NO_WRAP));
					sb.append("'");
			}
		}

		/**
		 * A raw statement is appended as is. A result becomes a call to methodName with the
		 * callback id and two more arguments: '' and the payload on success, or the payload and ''
		 * on failure. With methodName "cb", id "7" and status OK this gives cb('7','',payload);.
		 */
		public void appendJavaScript(String methodName, StringBuilder sb) {
			if (result == null) {
				sb.append(callbackId);
			} else {
				int status = result.getStatus();
				boolean success = (status == PluginResult.Status.OK.ordinal()) || (status == PluginResult.Status.NO_RESULT.ordinal());
				sb.append(methodName).append("(")
						.append("'").append(callbackId).append("'")
						.append(",");
				if (success) {
                    sb.append("''")
                            .append(",");
                    appendPayload(sb);
                }else {
                    appendPayload(sb);
                    sb.append(",")
                            .append("''");
                }
				sb.append(");");
			}
		}
	}

	/**
	 * Unlike enqueue, events bypass the message list: they go straight to the bridge mode, or to
	 * pendingEvents while paused.
	 */
	public void sendEvent(String methodName,JSONObject parameters){
		ALog.d("JsMessageQueue","sendEvent:methodName:"+methodName+";parameters:"+(parameters==null?"{}":parameters.toString()));
		synchronized (this) {
			if (bridgeMode == null) {
				ALog.d("JsMessageQueue","Dropping Native->JS message due to disabled bridge");
				return;
			}
			if(!this.paused){
				this.bridgeMode.sendEvent(this.eventCallbackMethodName,methodName,parameters);
			}else{
				this.pendingEvents.add(new EventMessage(methodName,parameters));
				// Index 0 is the oldest event, so the 101st arrival pushes out the earliest and
				// the newest 100 survive.
				if(this.pendingEvents.size()>100){
					//只保留100个未处理的事件
					this.pendingEvents.remove(0);
				}
			}
		}
	}
}
