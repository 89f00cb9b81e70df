package com.aliyun.alink.linksdk.channel.core.base;

/** The error of a channel job: the SDK's AError, under the name the channel's listeners use. */
public class AError extends com.aliyun.alink.linksdk.tools.AError {
}
