/*
 * Sends each real-time log entry as a "thing.log.post" request over the persistent MQTT connection
 * that ConnectSDK holds. realTimeUpload hands off to sendLog, which reads the current connection
 * info, fills the productKey and deviceName placeholders in the topic templates, trims
 * performance-tagged messages with filter, and publishes the request. The reply callback rewrites
 * the shared rpcEnabled flag, so the reply to one send decides whether later sends are published
 * as RPC. File upload is not supported and only logs a warning.
 */
package com.aliyun.alink.linksdk;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.linksdk.cmp.api.ConnectSDK;
import com.aliyun.alink.linksdk.cmp.connect.channel.MqttPublishRequest;
import com.aliyun.alink.linksdk.cmp.connect.channel.PersistentConnectInfo;
import com.aliyun.alink.linksdk.cmp.core.base.AConnectInfo;
import com.aliyun.alink.linksdk.cmp.core.base.ARequest;
import com.aliyun.alink.linksdk.cmp.core.base.AResponse;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSendListener;
import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.alink.linksdk.tools.log.ILogUpload;
import com.aliyun.alink.linksdk.tools.log.LogHelper;
import com.aliyun.alink.linksdk.tools.log.Request;
import com.aliyun.alink.linksdk.tools.log.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogUploader implements ILogUpload {
    /**
     * Length of the delimiter "- \"," used in filter, which is 4 characters.
     */
    public static final int markerLength = "- \",".length();

    // alink 日志上传服务
    public String postTopic = "/sys/{productKey}/{deviceName}/thing/log/post";
    public String postReplyTopic = "/sys/{productKey}/{deviceName}/thing/log/post_reply";

    // 远程日志回传服务
    public String createTopic = "/sys/{productKey}/{deviceName}/thing/log/create";
    public String createReplyTopic = "/sys/{productKey}/{deviceName}/thing/log/create_reply";
    public String uploadTopic = "/sys/{productKey}/{deviceName}/thing/log/upload";
    public String uploadReplyTopic = "/sys/{productKey}/{deviceName}/thing/log/upload_reply";

    /**
     * Overwritten on every sendLog call that finds a persistent connection, so it holds the latest
     * connection seen.
     */
    public PersistentConnectInfo persistentConnectInfo = null;
    /**
     * Starts true, so the first post is sent as RPC; only the reply callback in sendLog changes it
     * afterwards.
     */
    public boolean rpcEnabled = true;

    @Override
    public void fileUpload(String path, String type) {
        // Path and type are ignored; nothing is uploaded.
        Log.w("LogUploader", "fileUpload not impl.");
    }

    @Override
    public void realTimeUpload(int level, String tag, String message) {
        sendLog(level, tag, message);
    }

    /**
     * The message must not be null, because toLowerCase is called on it. Only messages that
     * contain "performancetag" in any case and also the delimiter are cut: the result starts after
     * the first delimiter and drops the final character. Example: "PerformanceTag- \",abc\"" has
     * the delimiter at index 14, so substring(18, 21) gives "abc".
     */
    public static String filter(String message) {
        String delimiter = "- \",";
        if (!message.toLowerCase().contains("performancetag") || !message.contains(delimiter)) {

            return message;
        }
        message = message.substring(message.indexOf(delimiter) + markerLength, message.length() - 1);

        return message;
    }

    public void sendLog(int level, String tag, String message) {
        // Looks up the connection info for the current persistent connection id; a null result or
        // any other type falls through to the error log at the end.
        String persistentConnectId = ConnectSDK.getInstance().getPersistentConnectId();

        AConnectInfo connectInfo = ConnectSDK.getInstance().getConnectInfo(persistentConnectId);
        if (null != connectInfo && connectInfo instanceof PersistentConnectInfo) {
            this.persistentConnectInfo = (PersistentConnectInfo) connectInfo;

            // Both values are needed to fill the topic placeholders, so the log is dropped if
            // either is empty.
            if (TextUtils.isEmpty(this.persistentConnectInfo.productKey) ||
                    TextUtils.isEmpty(this.persistentConnectInfo.deviceName)) {
                Log.e("LogUploader", "realTimeUpload connectionInfo pk or dn empty.");
                return;
            }

            // filter logMsg then send data
            String newLogMsg = filter(message);

            // The payload is a params list holding a single map that describes this one log entry.
            Map<String, Object> msgMap = new HashMap<String, Object>();
            msgMap.put("timestamp", System.currentTimeMillis());
            msgMap.put("logLevel", LogHelper.getLogLevel(level));
            msgMap.put("module", tag);// 模块
            msgMap.put("logContent", newLogMsg);// 日志内容
            List<Object> params = new ArrayList<Object>();
            params.add(msgMap);
            Request logRequest = new Request.Builder()
                    .method("thing.log.post")
                    .version("1.0").params(params).build();

            // Example: productKey "pk1" and deviceName "dev1" turn the template into
            // "/sys/pk1/dev1/thing/log/post".
            String postTopic = this.postTopic.replace("{productKey}", this.persistentConnectInfo.productKey).
                    replace("{deviceName}", this.persistentConnectInfo.deviceName);
            String postReplyTopic = this.postReplyTopic.replace("{productKey}", this.persistentConnectInfo.productKey).
                    replace("{deviceName}", this.persistentConnectInfo.deviceName);

            MqttPublishRequest publishRequest = new MqttPublishRequest();
            publishRequest.topic = postTopic;
            publishRequest.replyTopic = postReplyTopic;
            // Uses the flag value as it stands now, which the reply to an earlier send may have
            // changed.
            publishRequest.isRPC = rpcEnabled;
            publishRequest.payloadObj = logRequest.toString();

            ConnectSDK.getInstance().send(publishRequest, new IConnectSendListener() {
                @Override
                public void onResponse(ARequest aRequest, AResponse aResponse) {
                    Log.d("LogUploader", "onResponse() called with: aRequest = [" + aRequest + "], aResponse = [" + (null == aResponse ? "null" :
                            aResponse.data) + "]");
                    // A missing response or empty data leaves rpcEnabled unchanged.
                    if (aResponse != null && aResponse.getData() != null) {
                        try {
                            // If parsing throws, the stack trace is printed and rpcEnabled keeps
                            // its old value.
                            Response response = JSON.parseObject(aResponse.getData().toString(), new TypeReference<Response<Object>>() {
                            }.getType());

                            // 回复码不是 200 时继续以 RPC 方式发送
                            rpcEnabled = !"200".equals(response.code);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(ARequest aRequest, AError aError) {
                    // Builds a readable summary of the error; a null error is logged as "null". A
                    // failed send is only logged here and is not retried.
                    String errorMsg = null == aError ? "null" : "["
                            + "code=" + aError.getCode()
                            + ",subCode=" + aError.getSubCode()
                            + ",msg=" + aError.getMsg()
                            + ",subMsg=" + aError.getSubMsg()
                            + "]";

                    Log.w("LogUploader", "onFailure() called with: aRequest = [" + aRequest + "], aError = " + errorMsg);
                }
            });
            // Skips the connection error log below once the request has been handed to ConnectSDK.
            return;
        }

        Log.e("LogUploader", "realTimeUpload connectInfo error. connectionInfo=" + connectInfo);
    }
}
