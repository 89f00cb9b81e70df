package com.aliyun.iot.ilop.page.device.module.base;

import com.aliyun.alink.linksdk.tools.AError;

/**
 * Hears how a PresenterRequest ended: its response, or the error (which may be null).
 */
public interface IPresenterListener<Request extends PresenterRequest, Response extends PresenterResponse> {
    void onSuccess(Request request, Response response);

    void onFail(Request request, AError error);
}
