package com.aliyun.alink.linksdk.tmp.listener;

import com.aliyun.alink.linksdk.tmp.api.OutputParams;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;

/** Hears a device job: each result (null output params end a discovery round), or its failure. */
public interface IDevListener {
    void onSuccess(Object tag, OutputParams outputParams);

    void onFail(Object tag, ErrorInfo errorInfo);
}
