package com.aliyun.alink.linksdk.tools.log;

/** Sends logs off the phone: a whole log file, or one record as it is written. */
public interface ILogUpload {
    void fileUpload(String path, String type);

    void realTimeUpload(int level, String tag, String message);
}
