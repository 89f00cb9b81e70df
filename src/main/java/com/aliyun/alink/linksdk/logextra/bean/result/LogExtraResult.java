package com.aliyun.alink.linksdk.logextra.bean.result;

/** The result of a log storage job. */
public class LogExtraResult {
}
