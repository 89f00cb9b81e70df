/*
 * Adapts ConnectListenerWrapper's two callbacks to one IPanelCallback. A response passes its data
 * through as a success. A failure becomes a CommonError with the same code and message; a null
 * error fails with null data. The iotId is dropped, and a null callback turns every call into a
 * no-op.
 */
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

import com.aliyun.alink.linksdk.tmp.error.CommonError;
import com.aliyun.alink.linksdk.tools.AError;

/** Hands a cloud answer on to an IPanelCallback, which it is as well. */
public class DoubleDataListenerWrapper extends ConnectListenerWrapper implements IPanelCallback {
    private final IPanelCallback callback;

    public DoubleDataListenerWrapper(IPanelCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String iotId, Object data) {
        onComplete(true, data);
    }

    @Override
    public void onFailure(String iotId, AError error) {
        onComplete(false, error == null ? null : new CommonError(error.getCode(), error.getMsg()));
    }

    @Override
    public void onComplete(boolean isSuccess, Object data) {
        if (callback != null) {
            callback.onComplete(isSuccess, data);
        }
    }
}
