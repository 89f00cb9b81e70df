package com.aliyun.iot.component.batch;

import com.aliyun.iot.data.find.DeviceFindData;

import java.util.List;

/**
 * Binds combo (Bluetooth and Wi-Fi) devices in a batch, or one again.
 */
public interface ComboBatchContract {
    void startComboBatchBind(List<DeviceFindData> findDataList, ComboBatchCallBack callBack);

    void startSingleBind(DeviceFindData findData, ComboBatchCallBack callBack);

    void stopAllBind();
}
