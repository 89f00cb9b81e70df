/*
 * Queue controller for binding several devices in one run. statusArrayList holds one BindingStatus
 * per device and is kept ordered by state. Subclasses supply setup, start, retry and
 * getCurrentIndex. Each status change goes through updateStatus, then sort, then postValue: a
 * fresh entry replaces the old one, is moved to the place its state calls for, and a snapshot plus
 * a completion flag are published. Per the sort comments, state -1 is failed, 0 waiting, 1 started
 * and 200 succeeded.
 */
package com.aliyun.iot.ilop.module.batch;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.data.find.DeviceFindData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description: 多设备配网-队列控制器
 */
public abstract class AbstractViewModel extends ViewModel {

    /**
     * Each publish posts a new ArrayList copy, so observers keep a stable snapshot while the queue
     * keeps changing.
     */
    public MutableLiveData<List<BindingStatus>> liveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> onCompleted = new MutableLiveData<>();

    /**
     * Copy-on-write lets postValue and getDevices iterate without locking. Multi-step changes in
     * sort and print also synchronize on this list so that a remove and its re-insert stay
     * together.
     */
    public final List<BindingStatus> statusArrayList = new CopyOnWriteArrayList<>();

    public static final String TAG = "BatchBind";

    public abstract void setup(String wifiSsid, String wifiPassword);

    /**
     * 获取当前索引
     */
    public abstract int getCurrentIndex(BindingStatus status);

    public abstract void start();

    public abstract void retry(@NonNull BindingStatus status);

    public abstract void retryAll();

    /**
     * Devices come back in current queue order, which sort has changed since onNewIntent, not in
     * the order first passed in.
     */
    public List<DeviceFindData> getDevices() {
        List<DeviceFindData> list = new ArrayList<>();
        for (BindingStatus status : statusArrayList) {
            list.add(status.device);
        }
        return list;
    }

    /**
     * Replaces the whole queue and starts only for a non-empty list. onCompleted gets false for a
     * non-empty list and true for an empty one.
     */
    public void onNewIntent(@NonNull List<DeviceFindData> list) {
        statusArrayList.clear();
        for (int i = 0; i < list.size(); i++) {
            statusArrayList.add(new BindingStatus(list.get(i)));
        }
        // An empty list is reported as already completed and start() is skipped.
        onCompleted.postValue(list.isEmpty());
        if (!list.isEmpty()) {
            start();
        }
    }

    public void postValue() {
        print();
        boolean completed = true;
        for (BindingStatus status : statusArrayList) {
            // The run counts as finished once no entry is waiting (0) or started (1). Failed
            // entries do not hold it open, and an empty queue is complete.
            if (status.status.get() == 0 || status.status.get() == 1) {
                completed = false;
                break;
            }
        }
        liveData.postValue(new ArrayList<>(statusArrayList));
        onCompleted.postValue(completed);
    }

    public void print() {
        synchronized (statusArrayList) {
            int[] sts = new int[statusArrayList.size()];
            for (int i = 0; i < statusArrayList.size(); i++) {
                sts[i] = statusArrayList.get(i).status.get();
            }
            ALog.i(TAG, Arrays.toString(sts));
        }
    }

    public void sort(@NonNull BindingStatus bindingStatus) {
        String name = bindingStatus.device.getDeviceName();
        if (name == null) {
            name = bindingStatus.device.getMac();
        }
        synchronized (statusArrayList) {
            // The subclass locates the existing entry for this device. It is removed first so the
            // re-insert below does not duplicate it; -1 means it was not in the queue.
            int index = getCurrentIndex(bindingStatus);
            if (-1 != index) {
                statusArrayList.remove(index);
            }
            switch (bindingStatus.status.get()) {
                case -1:// 失败
                    ALog.i(TAG, "failed, moved to tail: " + name);
                    statusArrayList.add(bindingStatus);
                    break;
                case 0:// 等待
                    // position ends at the last index of the leading run of non-failed entries,
                    // and the loop stops at the first failed one. Example: states [1,0,-1] give
                    // position 1, so the new waiting entry goes to index 2, giving [1,0,0,-1]. An
                    // empty list or a failed head leaves -1, which inserts at the head.
                    int position = -1;
                    for (int i = 0; i < statusArrayList.size(); i++) {
                        if (statusArrayList.get(i).status.get() != -1) {
                            position = i;
                        } else {
                            break;
                        }
                    }
                    if (-1 == position) {
                        ALog.i(TAG, "ready to start, moved to head: " + name);
                        if (statusArrayList.size() == 0) {
                            statusArrayList.add(bindingStatus);
                        } else {
                            statusArrayList.add(0, bindingStatus);
                        }
                    } else {
                        ALog.i(TAG, "ready to start, moved after last processing item: " + name);
                        // When no entry has failed, position is the last index, so the entry is
                        // appended.
                        if (position + 1 >= statusArrayList.size()) {
                            statusArrayList.add(bindingStatus);
                        } else {
                            statusArrayList.add(position + 1, bindingStatus);
                        }
                    }
                    break;
                case 1:// 开始
                    ALog.i(TAG, "start, moved to head: " + name);
                    if (statusArrayList.size() == 0) {
                        statusArrayList.add(bindingStatus);
                    } else {
                        statusArrayList.add(0, bindingStatus);
                    }
                    break;
                // The entry was already removed above and is not re-added, so a successful device
                // drops out of the queue and of what observers see.
                case 200:// 成功 (不显示，直接移除列表中)
                    ALog.i(TAG, "succeed, removed: " + name);
                    break;
                // Any other state likewise leaves the device out of the queue.
                default:
                    break;
            }
        }
    }

    /**
     * 更新状态
     *
     * @param code 错误码
     */
    public void updateStatus(@NonNull DeviceFindData deviceFindData, int status, String code, String msg) {
        // A new BindingStatus replaces the old entry, so no earlier field carries over. errorCode
        // is kept only for failures, and msg is not stored.
        BindingStatus bindingStatus = new BindingStatus(deviceFindData);
        if (status == -1) {
            bindingStatus.errorCode = code;
        }
        bindingStatus.status.set(status);
        // Sorting before postValue makes the published snapshot and the completion flag reflect
        // the new position.
        sort(bindingStatus);
        postValue();
    }
}
