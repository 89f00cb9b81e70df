package com.aliyun.alink.linksdk.cmp.connect.channel;

import com.aliyun.alink.linksdk.cmp.core.base.ARequest;

/** A message published on a topic of the persistent connection, answered on replyTopic when isRPC. */
public class MqttPublishRequest extends ARequest {
    public String topic;
    public String replyTopic;
    public boolean isRPC;
    public Object payloadObj;
}
