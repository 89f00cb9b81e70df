package com.aliyun.iot.component.batch;

import com.aliyun.iot.data.find.DeviceFindData;

/**
 * Hears a batch bind device by device, then its end.
 */
public interface ComboBatchCallBack {
    void singleBindStart(DeviceFindData findData);

    void singleBindSuccess(DeviceFindData findData);

    void singleBindFail(DeviceFindData findData, String errorCode, String errorMsg);

    void comboBatchComplete();
}
