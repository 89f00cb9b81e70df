package com.aliyun.alink.business.devicecenter.api.share;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.List;

/**
 * The device shares offered to the account: the list of share notices and the answer to them.
 */
public class DeviceShareManager {
    public static final String PATH_SHARE_NOTICE_LIST = "/uc/getShareNoticeList";
    public static final String PATH_CONFIRM_SHARE = "/uc/confirmShare";

    /** One page of the share notices; the answer's data is the page's list. */
    public static void shareDeviceList(int pageNo, int pageSize, IoTCallback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(PATH_SHARE_NOTICE_LIST)
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth")
                .addParam("pageNo", pageNo)
                .addParam("pageSize", pageSize)
                .build();
        new IoTAPIClientFactory().getClient().send(request, callback);
    }

    /** Accepts (agree 1) or refuses (agree 0) the shares of the given notice records. */
    public static void shareDeviceMessage(int agree, List<String> recordIdList, IoTCallback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(PATH_CONFIRM_SHARE)
                .setApiVersion("1.0.7")
                .setAuthType("iotAuth")
                .addParam("agree", agree)
                .addParam("recordIdList", recordIdList)
                .build();
        new IoTAPIClientFactory().getClient().send(request, callback);
    }
}
