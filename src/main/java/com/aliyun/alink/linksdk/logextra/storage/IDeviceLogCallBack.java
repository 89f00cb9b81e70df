package com.aliyun.alink.linksdk.logextra.storage;

/** The outcome of a device log upload: the id the cloud stores the file under, or the error. */
public interface IDeviceLogCallBack {
    void onSuccess(Object fileStoreId);

    void onFail(int code, String message);
}
