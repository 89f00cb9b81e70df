package com.aliyun.alink.linksdk.logextra.storage;

import com.aliyun.alink.linksdk.logextra.bean.result.LogExtraResult;
import com.aliyun.alink.linksdk.tools.AError;

/** The outcome of a log storage job. */
public interface ILogExtraListener {
    void onSuccess(LogExtraResult result);

    void onFail(AError error);
}
