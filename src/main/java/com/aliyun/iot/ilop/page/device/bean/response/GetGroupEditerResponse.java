/*
 * Bundles two device-list payloads of the same shape, allGroupDeviceData and curGroupDeviceData,
 * into one response payload for a group editor.
 */
package com.aliyun.iot.ilop.page.device.bean.response;

import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;

public class GetGroupEditerResponse extends PresenterResponse<GetGroupEditerResponse.GetGroupEditerResponseData> {

    public static class GetGroupEditerResponseData {
        public ListDevicesResponse.ListDevicesRspData allGroupDeviceData;
        public ListDevicesResponse.ListDevicesRspData curGroupDeviceData;
    }
}
