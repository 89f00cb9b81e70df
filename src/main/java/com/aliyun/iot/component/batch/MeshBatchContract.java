package com.aliyun.iot.component.batch;

import com.aliyun.iot.data.find.DeviceFindData;

import java.util.List;

/**
 * Binds Bluetooth mesh devices in a batch, or one again; the callback given at construction hears them.
 */
public interface MeshBatchContract {
    void startMeshBatchBind(List<DeviceFindData> findDataList);

    void startSingleBind(DeviceFindData findData);

    void stopAllBind();
}
