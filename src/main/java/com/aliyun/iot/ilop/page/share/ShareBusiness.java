/*
 * Requests a page of the account's device bindings, or unbinds one device, and reports each
 * outcome through one ShareBusinessCallback. getDevices sends the owner value as the owned
 * parameter and passes it back in its callbacks. That lets one listener tell my-device replies
 * from shared-device replies. Failures pass the response's localized message, or null when there
 * is no response.
 */
package com.aliyun.iot.ilop.page.share;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.page.share.base.ShareBaseBusiness;
import com.aliyun.iot.ilop.page.share.dto.response.ShareGetListByAccountResponseDTO;
import com.aliyun.iot.ilop.page.share.pojo.ShareDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取用户的分享或被分享设备列表
 */
public class ShareBusiness extends ShareBaseBusiness {

    /**
     * These values are sent as the owned request parameter and come back as the owner argument of
     * the list callbacks.
     */
    public static final int SHARED_DEVICE = 0; //分享的设备
    public static final int MY_DEVICE = 1; //我的设备

    /**
     * Holds a single listener; setCallback replaces any earlier one.
     */
    public ShareBusinessCallback callback;

    public void setCallback(ShareBusinessCallback callback){
        this.callback = callback;
    }

    public void getDevices(final int owner, int pageNo, int pageSize){
        final int type = owner;
        Map<String,Object> params = new HashMap<>();
        // pageNo and pageSize are sent as given. MyDeviceFragment sends 1-based pages of 20.
        params.put("pageNo",pageNo);
        params.put("pageSize",pageSize);
        params.put("owned",owner);

        IoTRequestBuilder requestBuilder = buildBaseRequest(params, "/uc/listBindingByAccount");
        requestBuilder.setParams(params);

        request(requestBuilder.build(), new ShareBaseBusiness.ShareBaseListener() {
            @Override
            public void onFail(IoTResponse ioTResponse) {
                if (null != callback) {
                    // With no response, the message is null, and MyDeviceFragment replaces null
                    // with its own text.
                    if (null == ioTResponse) {
                        callback.onReceiveDeviceFailed(type, null);
                    }else {
                        callback.onReceiveDeviceFailed(type, ioTResponse.getLocalizedMsg());
                    }
                }
            }

            @Override
            public void onSuccess(Object data) {
                // An empty reply reaches the callback as a null device list for either known owner
                // value. Other owner values get no callback.
                if (data == null) {
                    if (null != callback) {
                        if (type == SHARED_DEVICE) {
                            callback.onReceiveDevices(type, null);

                        } else if (type == MY_DEVICE) {
                            callback.onReceiveDevices(type, null);

                        }
                    }
                }else {
                    // Otherwise the payload's string form is parsed as
                    // ShareGetListByAccountResponseDTO and its data list is passed on. A null
                    // parse result produces no callback.
                    ShareGetListByAccountResponseDTO getListResponseDTO = JSON.parseObject(data.toString(), ShareGetListByAccountResponseDTO.class);

                    if (getListResponseDTO != null) {
                        if (type == SHARED_DEVICE) {
                            callback.onReceiveDevices(type, getListResponseDTO.getData());
                        } else if (type == MY_DEVICE) {
                            callback.onReceiveDevices(type, getListResponseDTO.getData());
                        }
                    }
                }
            }
        });
    }

    public void removeSharedDevice(final String iotId) {
        Map<String,Object> params = new HashMap<>(1);
        params.put("iotId",iotId);
        IoTRequestBuilder requestBuilder = buildBaseRequest(params, "/uc/unbindAccountAndDev");
        // The unbind request is sent with API version 1.0.2.
        requestBuilder.setApiVersion("1.0.2");
        requestBuilder.setParams(params);
        request(requestBuilder.build(), new ShareBaseBusiness.ShareBaseListener() {
            @Override
            public void onFail(IoTResponse ioTResponse) {
                if (null!=callback) {
                    if (null== ioTResponse) {
                        callback.onRemoveDeviceFailed(null);
                    }else {
                        callback.onRemoveDeviceFailed(ioTResponse.getLocalizedMsg());
                    }
                }
            }

            @Override
            public void onSuccess(Object o) {
                // Success carries no data; the callback only learns that the unbind went through.
                if (null!=callback) {
                    callback.onSharedDeviceRemoved();
                }
            }
        });
    }


    /**
     * owner is the value passed to getDevices, such as SHARED_DEVICE or MY_DEVICE. errorMsg may be
     * null.
     */
    public interface ShareBusinessCallback{
        void onReceiveDevices(final int owner, List<ShareDevice> devices);

        void onReceiveDeviceFailed(int owner, String errorMsg);

        void onSharedDeviceRemoved();

        void onRemoveDeviceFailed(String errorMsg);
    }
}
