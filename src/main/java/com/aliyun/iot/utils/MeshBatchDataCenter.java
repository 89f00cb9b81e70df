package com.aliyun.iot.utils;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.data.find.DeviceFindData;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the mesh devices chosen for batch binding to the binding page (too many for an intent): the
 * page asks for them and gets them, on the main thread, as soon as they are set.
 */
public class MeshBatchDataCenter {
    private static final MeshBatchDataCenter INSTANCE = new MeshBatchDataCenter();

    public interface MeshBatchDataCenterCallBack {
        void dataCallBack(List<DeviceFindData> dataList);
    }

    private List<DeviceFindData> data;
    private final List<MeshBatchDataCenterCallBack> waiting = new ArrayList<>();

    public static MeshBatchDataCenter getInstance() {
        return INSTANCE;
    }

    public void setData(List<DeviceFindData> dataList) {
        List<MeshBatchDataCenterCallBack> callBacks;
        synchronized (this) {
            data = dataList;
            callBacks = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (MeshBatchDataCenterCallBack callBack : callBacks) {
            deliver(callBack, dataList);
        }
    }

    /** Answers at once when the devices are set, else when they are. */
    public void getData(MeshBatchDataCenterCallBack callBack) {
        List<DeviceFindData> ready;
        synchronized (this) {
            ready = data;
            if (ready == null) {
                waiting.add(callBack);
                return;
            }
        }
        deliver(callBack, ready);
    }

    /** True while the devices are not set yet (the page shows it is loading). */
    public synchronized boolean isNeedShowLoading() {
        return data == null;
    }

    public synchronized void clean() {
        data = null;
        waiting.clear();
    }

    private static void deliver(final MeshBatchDataCenterCallBack callBack, final List<DeviceFindData> dataList) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callBack.dataCallBack(dataList);
            }
        });
    }
}
