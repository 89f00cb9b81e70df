/*
 * Callback for a Func lookup: success hands over the Func, and failure carries nothing.
 */
package com.aliyun.iotx.linkvisual.page.ipc.config.tsl.data;

import com.aliyun.iotx.linkvisual.page.ipc.config.tsl.bean.inter.Func;

public interface IGetTSLListener {
    void onCompleted(Func func);

    void onFailed();
}
