package com.aliyun.alink.linksdk.logextra.bean.result;

/** The result of a log storage job: its data. */
public class LogExtraResult {
    public Object data;
}
