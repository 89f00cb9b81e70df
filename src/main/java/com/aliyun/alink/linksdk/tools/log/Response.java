package com.aliyun.alink.linksdk.tools.log;

/** The reply to a device protocol request: its id, code, message and data. */
public class Response<T> {
    public String id;
    public String code;
    public String message;
    public T data;
}
