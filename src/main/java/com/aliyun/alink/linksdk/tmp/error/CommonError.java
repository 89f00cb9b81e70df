package com.aliyun.alink.linksdk.tmp.error;

import com.aliyun.alink.linksdk.tools.AError;

/** The error a device or group request fails with: the cloud's code and message, or the SDK's own. */
public class CommonError extends AError {
    public CommonError(int code, String msg) {
        setCode(code);
        setMsg(msg);
    }
}
