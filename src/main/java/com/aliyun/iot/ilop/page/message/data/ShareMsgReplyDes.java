/*
 * Pairs a share record id with an int agree value for a reply.
 */
package com.aliyun.iot.ilop.page.message.data;

/**
 * Description:消息实体类
 */
public class ShareMsgReplyDes {

    public int agree;//是否同意分享
    public String recordId;

}
