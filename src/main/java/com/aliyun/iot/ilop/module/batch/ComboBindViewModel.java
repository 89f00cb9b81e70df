/*
 * Drives the combo flow through a ComboBatchContract built from the SSID and password passed to
 * setup, which must run before start or any retry. The contract reports each device's start,
 * success and failure through a callback. Its handlers map these onto BINDING, 200 and ERROR
 * through updateStatus. comboBatchComplete posts true to onCompleted, which lets the activity
 * close without asking. Rows are matched by MAC address here, not by name and iotId, and onCleared
 * stops every bind still running.
 */
package com.aliyun.iot.ilop.module.batch;

import com.aliyun.iot.component.batch.ComboBatchBind;
import com.aliyun.iot.component.batch.ComboBatchCallBack;
import com.aliyun.iot.component.batch.ComboBatchContract;
import com.aliyun.iot.data.find.DeviceFindData;

import java.net.HttpURLConnection;
import java.util.Objects;

public class ComboBindViewModel extends AbstractViewModel {

    public ComboBatchContract contract;

    /**
     * Builds a fresh callback for each batch or single bind. Start and success events pass "0" as
     * the error code and no message.
     */
    private ComboBatchCallBack createCallback() {
        return new ComboBatchCallBack() {

            @Override
            public void singleBindStart(DeviceFindData info) {
                updateStatus(info, BindingStatus.BINDING,"0",null);
            }

            @Override
            public void singleBindSuccess(DeviceFindData info) {
                updateStatus(info, HttpURLConnection.HTTP_OK,"0",null);
            }

            @Override
            public void singleBindFail(DeviceFindData info, String errCode, String errMsg) {
                updateStatus(info, BindingStatus.ERROR,errCode,errMsg);
            }

            @Override
            public void comboBatchComplete() {
                onCompleted.postValue(true);
            }
        };
    }

    @Override
    public int getCurrentIndex(BindingStatus status) {
        synchronized (statusArrayList) {
            try {
                for (int i = 0; i < statusArrayList.size(); ++i) {
                    BindingStatus orgItem = statusArrayList.get(i);
                    if (Objects.equals(status.device.getMac(), orgItem.device.getMac())) {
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
    public void setup(String ssid, String passowrd) {
        contract = new ComboBatchBind(ssid, passowrd);
    }

    @Override
    public void start() {
        ComboBatchCallBack callback = createCallback();
        // If the contract cannot start, including when setup never ran and contract is null, every
        // row is marked ERROR and the list is published.
        try {
            contract.startComboBatchBind(getDevices(), createCallback());
        } catch (Exception e) {
            for (BindingStatus status : statusArrayList
            ) {
                status.status.set(BindingStatus.ERROR);
            }
            postValue();

        }
    }

    @Override
    public void retry(BindingStatus status) {
        status.status.set(BindingStatus.PENDING);
        sort(status);
        postValue();
        ComboBatchCallBack callback = createCallback();

        try {
            contract.startSingleBind(status.device,callback );
        } catch (Exception e) {
            callback.singleBindFail(status.device,"",e.getLocalizedMessage());
        }
    }

    @Override
    public void retryAll() {
        for (BindingStatus status : statusArrayList) {
            status.status.set(BindingStatus.PENDING);
        }
        postValue();
        ComboBatchCallBack callback = createCallback();
        try {
            contract.startComboBatchBind(getDevices(), createCallback());
        } catch (Exception e) {
            for (BindingStatus status : statusArrayList
            ) {
                status.status.set(BindingStatus.ERROR);
            }
            postValue();

        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
        if (contract != null) {
            contract.stopAllBind();
        }
    }
}
