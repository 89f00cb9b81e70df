/*
 * Tracks a batch of mesh devices being bound and turns bind callbacks into per-device status
 * updates. setup must run first, because it builds the callback and the MeshBatchBind contract
 * that start, retry, retryAll and onCleared call. Each callback writes one device's status through
 * updateStatus, and comboBatchComplete posts true to onCompleted. If the contract throws at once,
 * the error goes into the same status list instead of leaving the caller.
 */
package com.aliyun.iot.ilop.module.batch;

import com.aliyun.iot.component.batch.ComboBatchCallBack;
import com.aliyun.iot.component.batch.MeshBatchBind;
import com.aliyun.iot.component.batch.MeshBatchContract;
import com.aliyun.iot.data.find.DeviceFindData;

import java.util.Objects;

public class MeshBindViewModel extends AbstractViewModel {
    public MeshBatchContract contract;
    public ComboBatchCallBack comboBatchCallBack;


    @Override
    public void setup(String productKey, String targetBleIotId) {
        // The callback is kept in a field so that retry can send synchronous failures through the
        // same singleBindFail path that asynchronous failures use.
        comboBatchCallBack = createCallback();
        contract = new MeshBatchBind(comboBatchCallBack);
    }

    private ComboBatchCallBack createCallback() {
        // Status codes are 1 when a device starts binding, -1 when it fails (with the reported
        // code and message) and 200 when it succeeds. Start and success pass the error code "0"
        // and no message.
        return new ComboBatchCallBack() {
            @Override
            public void singleBindStart(DeviceFindData findData) {
                updateStatus(findData, 1, "0", null);
            }

            @Override
            public void singleBindFail(DeviceFindData findData, String errorCode, String errorMsg) {
                updateStatus(findData, -1, errorCode, errorMsg);
            }

            @Override
            public void singleBindSuccess(DeviceFindData findData) {
                updateStatus(findData, 200, "0", null);
            }

            @Override
            public void comboBatchComplete() {
                onCompleted.postValue(true);
            }
        };
    }


    @Override
    public void start() {
        // If the batch call throws before any callback arrives, every row is marked -1 and a
        // single update is posted, so the UI does not stay waiting on a batch that never started.
        try {
            contract.startMeshBatchBind(getDevices());
        } catch (Exception e) {
            for (BindingStatus s : statusArrayList) {
                s.status.set(-1);
            }
            postValue();
        }
    }

    @Override
    public int getCurrentIndex(BindingStatus status) {
        synchronized (statusArrayList) {
            for (int i = 0; i < statusArrayList.size(); i++) {
                try {
                    if (Objects.equals(status.device.getMac(), statusArrayList.get(i).device.getMac())) {
                        return i;
                    }
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    return -1;
                }
            }
        }
        return -1;
    }


    @Override
    public void onCleared() {
        super.onCleared();
        // contract is still null if setup never ran, so the stop call is skipped.
        if (contract != null) {
            contract.stopAllBind();
        }
    }


    /**
     * 重试单个任务
     *
     * @param status
     */
    @Override
    public void retry(BindingStatus status) {
        // The row is reset to 0, re-sorted and posted before the bind starts, so the UI shows the
        // retry before the start callback arrives. A synchronous exception is reported as a
        // failure with an empty error code.
        status.status.set(0);
        sort(status);
        postValue();
        try {
            contract.startSingleBind(status.device);
        } catch (Exception e) {
            if (comboBatchCallBack != null) {
                comboBatchCallBack.singleBindFail(status.device, "", e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void retryAll() {
        // Every row is reset to 0 and posted, then the whole device list is rebound. If that call
        // throws, all rows go back to -1, as in start.
        for (BindingStatus s : statusArrayList) {
            s.status.set(0);
        }
        postValue();
        try {
            contract.startMeshBatchBind(getDevices());
        } catch (Exception e) {
            for (BindingStatus s : statusArrayList) {
                s.status.set(-1);
            }
            postValue();
        }
    }
}
