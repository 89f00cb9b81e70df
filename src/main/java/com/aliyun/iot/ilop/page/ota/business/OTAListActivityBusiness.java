/*
 * Loads the OTA device list with two chained requests. First it fetches the progress list, then it
 * fetches the device list. Whatever the progress request returns, the device list is still
 * requested, with either the parsed progress entries or null. The device-list response is wrapped
 * so that reading its data fills each device's moduleName from the progress entry with the same
 * iotId. Both the success and failure results reach mListener, which is built around the
 * constructor's Handler.
 */
package com.aliyun.iot.ilop.page.ota.business;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.page.ota.bean.OtaProgress;
import com.aliyun.iot.ilop.page.ota.business.listener.OTAListActivityBusinessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class OTAListActivityBusiness {

    public static final String TAG = "OTA.Business";
    public OTAListActivityBusinessListener mListener;

    public IoTAPIClient mIoTAPIClient;

    public OTAListActivityBusiness(Handler handler) {
        mListener = new OTAListActivityBusinessListener(handler);
        mIoTAPIClient = new IoTAPIClientFactory().getClient();
    }


    private IoTRequestBuilder getBaseIoTRequestBuilder() {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        // The base version is 1.0.0, and every caller sets 1.0.0 again, so the override changes
        // nothing.
        builder.setAuthType("iotAuth").setApiVersion("1.0.0");
        return builder;

    }

    /**
     * deviceName is only logged. No request shown here sends it.
     */
    public void requestOTAList(@Nullable String deviceName) {
        ALog.d(TAG, "requestOTAList: " + deviceName);
        // With no client, the method returns and mListener is never called, so the page gets no
        // response at all.
        if (mIoTAPIClient == null) {
            return;
        }

        getAllOtaProgress();
    }


    private void getAllOtaProgress() {
        IoTRequest request = getBaseIoTRequestBuilder().setApiVersion("1.0.0")
                .setParams(new HashMap<String, Object>())
                .setPath("/living/ota/progress/list")
                .build();

        // Both callback branches go on to _requestOTAList. A failed progress query only means
        // module names are not filled in.
        mIoTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.e(TAG, "getAllOtaProgress.onFailure: ", e);
                _requestOTAList(null);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Only code 200 counts as success. If parsing throws, otaProgressList stays the
                // empty list, and the device data is later passed through unchanged. A null data
                // value also throws in toString and ends the same way.
                if (ioTResponse.getCode() == 200) {
                    List<OtaProgress> otaProgressList = new ArrayList<>();
                    try {
                        otaProgressList = JSON.parseArray(ioTResponse.getData().toString(), OtaProgress.class);
                        Log.d(TAG, "getAllOtaProgress.onResponse: " + JSON.toJSONString(otaProgressList));
                    } catch (Exception e) {
                        ALog.e(TAG, "getAllOtaProgress.onResponse: ", e);
                    }
                    _requestOTAList(otaProgressList);
                } else {
                    //查询不到则不补充模块名
                    ALog.e(TAG, "getAllOtaProgress.onFailure: " + ioTResponse.getMessage());
                    _requestOTAList(null);
                }

            }
        });
    }

    /**
     * The progress list is captured by the callback and only used when the device-list reply
     * arrives.
     */
    private void _requestOTAList(@Nullable List<OtaProgress> otaProgressList) {
        IoTRequest request = getBaseIoTRequestBuilder().setApiVersion("1.0.0")
                .setParams(new HashMap<String, Object>())
                .setPath("/living/ota/devices/list")
                .build();

        mIoTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                mListener.onFailure(ioTRequest, e);
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Failures are passed on unchanged. Successful replies are wrapped, so the merge
                // runs only when the listener reads getData.
                mListener.onResponse(ioTRequest, addModuleNames(ioTResponse, otaProgressList));
            }
        });
    }

    /**
     * Every method except getData delegates to the original response. getData parses and merges
     * again on each call instead of caching the result.
     */
    private IoTResponse addModuleNames(IoTResponse ioTResponse, List<OtaProgress> otaProgressList) {
        return new IoTResponse() {
            @Override
            public int getCode() {
                return ioTResponse.getCode();
            }

            @Override
            public Object getData() {
                // With no progress entries, the original data object is returned as is, not
                // converted to a string.
                if (otaProgressList == null || otaProgressList.isEmpty()) {
                    return ioTResponse.getData();
                }
                try {
                    String dStr = "";
                    if (ioTResponse.getData() != null) {
                        // The data is turned into text so fastjson can parse it. Here JSONObject
                        // is the org.json class imported above, not fastjson's.
                        if (ioTResponse.getData() instanceof JSONObject) {
                            dStr = ((JSONObject) ioTResponse.getData()).toString();
                        } else {
                            dStr = ioTResponse.getData().toString();
                        }
                    }

                    List<OTADeviceSimpleInfo> infoList = JSON.parseArray(dStr, OTADeviceSimpleInfo.class);
                    for (int i=0; i<infoList.size(); i++) {
                        String iotid = infoList.get(i).iotId;
                        // The inner loop never breaks, so the last matching entry wins. For device
                        // A with progress entries A/wifi then A/mcu, moduleName ends as mcu.
                        for (int j=0; j<otaProgressList.size(); j++) {
                            OtaProgress progress = otaProgressList.get(j);
                            if (progress != null && Objects.equals(iotid, progress.iotId)) {
                                infoList.get(i).moduleName = progress.moduleName;
                            }
                        }
                    }
                    // On success, the data becomes a JSON string, whatever type the original
                    // response held.
                    return JSON.toJSONString(infoList);
                } catch (Exception e) {
                    //ignore
                }
                // Any parse or merge error yields an empty string, not the original data.
                return "";
            }

            @Override
            public String getId() {
                return ioTResponse.getId();
            }

            @Override
            public String getLocalizedMsg() {
                return ioTResponse.getLocalizedMsg();
            }

            @Override
            public byte[] getRawData() {
                return ioTResponse.getRawData();
            }

            @Override
            public String getMessage() {
                return ioTResponse.getMessage();
            }
        };
    }
}
