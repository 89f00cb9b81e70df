package com.aliyun.alink.linksdk.channel.gateway.api;

import com.aliyun.alink.linksdk.tools.AError;

/** The answer of a gateway request: the answer's data as JSON text, or the error. */
public interface IGatewayRequestListener {
    void onFailure(AError error);

    void onSuccess(String data);
}
