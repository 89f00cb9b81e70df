package com.aliyun.iot.ilop.page.message.data;

/**
 * Description:消息的类型数量
 */
public class MessageCountData {

    public int device; //设备消息
    public int share;  //分享消息
    public int announcement; //通知消息
}
