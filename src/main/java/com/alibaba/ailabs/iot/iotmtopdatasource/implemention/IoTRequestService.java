/*
 * Describes each IoT mtop call to the GeniusNetwork library. On each method, @Request pairs the
 * request class whose fields are filled with the response class the reply is parsed into,
 * @Parameters lists those field names, and @Method("POST") marks calls sent by POST. Each method
 * returns a Call for that request.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource.implemention;

import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.GetInfoByAuthInfoRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotDeleteDeviceRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotDeviceControlRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotReportDevicesStatusRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request.BLEControlResultRequest;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request.GetInfoByAuthInfoRequest;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request.IotDeleteDeviceRequest;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request.IotDeviceControlRequest;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request.IotDeviceControlResultRequest;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request.IotReportDevicesStatusRequest;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request.IotReportOnlineStatusRequest;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.request.IotReportOtaProgressRequest;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.BLEControlResultResp;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.GetInfoByAuthInfoResp;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.IotDeleteDeviceResp;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.IotDeviceControlResp;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.IotDeviceControlResultResp;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.IotReportDevicesStatusResp;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.IotReportOnlineStatusResp;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.response.IotReportOtaProgressResp;
import com.alibaba.ailabs.tg.network.Call;
import com.alibaba.ailabs.tg.network.annotation.Method;
import com.alibaba.ailabs.tg.network.annotation.Parameters;
import com.alibaba.ailabs.tg.network.annotation.Request;

/**
 * The voice-assistant IoT mtop APIs as a GeniusNetwork service: each method's arguments fill the
 * named fields of its request, in order.
 */
public interface IoTRequestService {

    /**
     * Arguments are matched to fields by position and not by name: iotId fills subDeviceId and
     * deviceName fills authInfo. The Call's type is the response class itself rather than a data
     * bean.
     */
    @Request({BLEControlResultRequest.class, BLEControlResultResp.class})
    @Parameters({"subDeviceId", "productKey", "authInfo", "params"})
    @Method("POST")
    Call<BLEControlResultResp> bleControlResponse(String iotId, String productKey, String deviceName, String params);

    @Request({IotDeleteDeviceRequest.class, IotDeleteDeviceResp.class})
    @Parameters({"iotId", "productKey", "deviceName"})
    Call<IotDeleteDeviceRespData> deleteDevice(String iotId, String productKey, String deviceName);

    @Request({IotDeviceControlRequest.class, IotDeviceControlResp.class})
    @Parameters({"iotId", "productKey", "deviceName", "controlMessage"})
    @Method("POST")
    Call<IotDeviceControlRespData> deviceControl(String iotId, String productKey, String deviceName, String controlMessage);

    /**
     * The iotId argument is written to the authInfo field, and response to response.
     */
    @Request({IotDeviceControlResultRequest.class, IotDeviceControlResultResp.class})
    @Parameters({"authInfo", "response"})
    @Method("POST")
    Call<IotDeviceControlResultResp> controlResponse(String iotId, String response);

    @Request({GetInfoByAuthInfoRequest.class, GetInfoByAuthInfoResp.class})
    @Parameters({"productKey", "deviceName", "authCode", "iotId"})
    Call<GetInfoByAuthInfoRespData> getInfoByAuthInfo(String productKey, String deviceName, String authCode, String iotId);

    /**
     * The status list goes as one String, so the caller must serialize it into deviceStatusList
     * before the call.
     */
    @Request({IotReportDevicesStatusRequest.class, IotReportDevicesStatusResp.class})
    @Parameters({"iotId", "productKey", "deviceStatusList"})
    @Method("POST")
    Call<IotReportDevicesStatusRespData> reportDevicesStatus(String iotId, String productKey, String deviceStatusList);

    /**
     * The Call yields IotReportDevicesStatusRespData even though the request is the online-status
     * one.
     */
    @Request({IotReportOnlineStatusRequest.class, IotReportOnlineStatusResp.class})
    @Parameters({"authInfo", "status"})
    @Method("POST")
    Call<IotReportDevicesStatusRespData> reportOnlineStatus(String authInfo, String status);

    /**
     * Like bleControlResponse and controlResponse, the Call is typed by the response class and not
     * by a data bean.
     */
    @Request({IotReportOtaProgressRequest.class, IotReportOtaProgressResp.class})
    @Parameters({"authInfo", "status"})
    @Method("POST")
    Call<IotReportOtaProgressResp> reportOtaProgress(String authInfo, String status);
}
