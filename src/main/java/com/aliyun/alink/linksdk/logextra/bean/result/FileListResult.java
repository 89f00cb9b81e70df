package com.aliyun.alink.linksdk.logextra.bean.result;

import java.io.File;

/** The log files kept on disk, oldest first. */
public class FileListResult extends LogExtraResult {
    public File[] data;

    public FileListResult(File[] data) {
        this.data = data;
        super.data = data;
    }
}
