/*
 * Binds discovered devices by token through DeviceBindBusiness in the plain batch flow. start()
 * hands bindPending to a thread pool. bindPending marks PENDING items among the first three list
 * positions as BINDING and starts their requests. Each request's result updates the item, reorders
 * it, publishes the list and calls start() again, so the next pending items are picked up.
 */
package com.aliyun.iot.ilop.module.batch;

import androidx.annotation.WorkerThread;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.module.find.data.OnBindListener;
import com.aliyun.iot.ilop.module.find.model.DeviceBindBusiness;
import com.aliyun.iot.push.utils.ALog;

import java.net.HttpURLConnection;
import java.util.Objects;

public class BatchBindingViewModel extends AbstractViewModel {

    public DeviceBindBusiness bindBusiness = new DeviceBindBusiness();


    public static final int PARALLEL_NUMBER = 3;


    /**
     * Holding the list lock keeps positions stable while the first PARALLEL_NUMBER entries are
     * scanned. Entries further down wait until they sit within those positions.
     */
    private void bindPending() {
        synchronized (statusArrayList) {
            for (int i = 0; i < PARALLEL_NUMBER; ++i) {
                if (i == statusArrayList.size()) {
                    break;
                }
                if (statusArrayList.get(i).status.get() == BindingStatus.PENDING) {
                    statusArrayList.get(i).status.set(BindingStatus.BINDING);
                    postValue();
                    try {
                        // The copy shares its device and status objects with the list entry, so
                        // the callback's updates reach the entry.
                        userBindByToken(statusArrayList.get(i).copy());
                    } catch (Exception ignored) {
                        // If starting the request throws, the entry is marked ERROR at once and no
                        // callback will run.
                        statusArrayList.get(i).status.set(BindingStatus.ERROR);
                        postValue();
                    }

                }
            }
        }
    }


    @WorkerThread
    private void userBindByToken(BindingStatus item) {
        bindBusiness.userBindByToken(item.device, new OnBindListener() {

            @Override
            public void onFailed(String errorMsg, String errorCode) {
                item.status.set(BindingStatus.ERROR);
                item.errorCode = errorCode;
                sort(item);
                postValue();
                BatchBindingViewModel.this.start();
            }

            @Override
            public void onSuccess(String iotId, String productKey, String deviceName, String type) {
                // Success is recorded as HTTP_OK (200), and the returned identifiers are written
                // into the shared device object.
                item.status.set(HttpURLConnection.HTTP_OK);
                item.device.setIotId(iotId);
                item.device.setProductKey(productKey);
                item.device.setDeviceName(deviceName);
                sort(item);
                postValue();
                BatchBindingViewModel.this.start();
            }
        },6000);
    }

    @Override
    public int getCurrentIndex(BindingStatus status) {
        synchronized (statusArrayList) {
            try {
                for (int i = 0; i < statusArrayList.size(); ++i) {
                    BindingStatus orgItem = statusArrayList.get(i);
                    if (Objects.equals(status.device.getDeviceName(), orgItem.device.getDeviceName()) && Objects.equals(status.device.getIotId(), orgItem.device.getIotId())) {
                        return i;
                    }
                }
            } catch (NullPointerException |IndexOutOfBoundsException e) {
                return -1;
            }
            return -1;
        }
    }

    @Override
    public void retry(BindingStatus status) {
        // PENDING has the value 0, the same as IDLE.
        status.status.set(BindingStatus.PENDING);
        sort(status);
        start();
    }

    @Override
    public void retryAll() {
        // Resets every item not already bound to PENDING.
        for (BindingStatus status : statusArrayList) {
            if (status.status.get() != HttpURLConnection.HTTP_OK) {
                status.status.set(BindingStatus.PENDING);
            }
        }
        start();
    }

    @Override
    public void setup(String ssid, String password) {
        ALog.w("BatchBind", "ssid: "+ssid);
    }

    @Override
    public void start() {
        ThreadPool.DefaultThreadPool.getInstance().submit(this::bindPending);
    }

}
