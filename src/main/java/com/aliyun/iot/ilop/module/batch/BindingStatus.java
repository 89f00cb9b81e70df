/*
 * Holds one device and its binding state for the batch lists: an AtomicInteger status that several
 * threads update, plus an optional error code shown on failure. The view models store success as
 * 200.
 */
package com.aliyun.iot.ilop.module.batch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.data.find.DeviceFindData;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class BindingStatus {
    @NonNull
    public DeviceFindData device;

    @NonNull
    public AtomicInteger status = new AtomicInteger(IDLE);

    public BindingStatus(@NonNull DeviceFindData device) {
        this.device = device;
    }

    /**
     * Shares the same device and status objects instead of cloning them, so setting the status on
     * the copy changes this item too.
     */
    public BindingStatus copy() {
        return new BindingStatus(device, status, errorCode);
    }

    public BindingStatus(@NonNull DeviceFindData device, @NonNull AtomicInteger status,String errorCode) {
        this.device = device;
        this.status = status;
        this.errorCode = errorCode;
    }

    /**
     * IDLE and PENDING are both 0, so a pending item cannot be told apart from an idle one.
     */
    static final int IDLE = 0;
    static final int PENDING = 0;
    static final int BINDING = 1;

    static final int ERROR = -1;

    public String errorCode;


    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof BindingStatus) {
            BindingStatus org = (BindingStatus) obj;
            return  Objects.equals(org.device.getDeviceName(), this.device.getDeviceName()) && Objects.equals(org.device.getIotId(), this.device.getIotId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }
}
