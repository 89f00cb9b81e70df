package com.aliyun.alink.linksdk.tmp.listener;

import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;

/** The outcome of a thing layer job. */
public interface IProcessListener {
    void onSuccess(Object result);

    void onFail(ErrorInfo errorInfo);
}
