/*
 * Reports to the cloud whether a device file upload under a given fileStoreId succeeded. It sends
 * a parameter map to "living/device/file/status/update" version "1.0.0" through
 * BaseApiClient.send. The caller's callback goes straight to send, so it sees the reply without
 * any parsing here.
 */
package com.aliyun.alink.linksdk.logextra.ApiClient;

import com.aliyun.alink.linksdk.logextra.utils.BaseApiClient;
import com.aliyun.alink.linksdk.logextra.utils.DataCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 更新文件上传状态 上报
 */
public class UpdateDeviceFileStoreStatus {
    public static final String TAG = "UpdateDeviceFileStoreStatus";
    public static final String FILE_STATUS_UPDATE = "living/device/file/status/update";
    public static final String FILE_STATUS_UPDATE_VERSION = "1.0.0";

    public static final String PRODUCTKEY = "productKey";
    public static final String DEVICENAME = "deviceName";
    /**
     * Same key that InitDeviceFileStore reads from its create reply.
     */
    public static final String FILESTOREID = "fileStoreId";
    public static final String SUCCESS = "success";
    public static final String ERRORMESSAGE = "errorMessage";

    /**
     * 设备文件上传状态 上报
     */
    public static void get(String productKey, String deviceName, String fileStoreId, boolean success, String errorMessage, DataCallBack back) {

        Map<String, Object> param = new HashMap<>();
        param.put(PRODUCTKEY, productKey);
        param.put(DEVICENAME, deviceName);
        param.put(FILESTOREID, fileStoreId);
        param.put(SUCCESS, success);
        // errorMessage is sent only for a failed upload; on success it is left out even when the
        // caller passes one.
        if (!success) {
            param.put(ERRORMESSAGE, errorMessage);
        }
        BaseApiClient.send(
                FILE_STATUS_UPDATE,
                FILE_STATUS_UPDATE_VERSION,
                param,
                back
        );
    }

}
