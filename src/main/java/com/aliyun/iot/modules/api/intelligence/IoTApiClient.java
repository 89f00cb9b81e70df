/*
 * Adapts scene and automation operations onto an `IIntelligenceModule` registered in
 * `ModuleManager`, and for a few queries onto direct HTTPS calls or `ApiHelper` requests. Most
 * methods first look up the module and fail the caller with `ERROR` if none is registered. They
 * then log the arguments and call the module with an `ApiCallBack` adapter. The adapter turns an
 * integer-coded failure into an `Exception` and wraps any success result with
 * `ResponseModel.succeed`. The notice-device queries instead build an `IoTRequest` through
 * `getRequest` and send it with `TransitoryClient`, converting the raw `IoTResponse` with
 * `toResponseModel`. The class keeps no fields, so calls share no state beyond the singletons they
 * reach.
 */
package com.aliyun.iot.modules.api.intelligence;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.connectsdk.ApiHelper;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.channel.apiclient.TransitoryClient;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IIntelligenceDataSource;
import com.aliyun.iot.modules.api.IIntelligenceModule;
import com.aliyun.iot.modules.api.home.response.LocationInfoResponse;
import com.aliyun.iot.modules.api.home.response.QueryLocationInfoResponse;
import com.aliyun.iot.modules.api.intelligence.response.CheckOfflineDeviceResponse;
import com.aliyun.iot.modules.api.intelligence.response.DeviceSnippetList;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceInfo;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceList;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogFailDetailList;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogList;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.modules.home.request.GetLocationInfoRequest;
import com.aliyun.iot.modules.home.request.QueryLocationInfoRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Every result reaches the caller through a callback; no method here returns data directly, and
 * most report failures as an `Exception` built from the module's error text.
 */
public class IoTApiClient implements IIntelligenceDataSource {

    /**
     * Log tag shared by every `ALog` call in this class.
     */
    public static final String TAG = "ApiHelper2";
    /**
     * Message given to callbacks when `ModuleManager` returns null for `IIntelligenceModule`, i.e.
     * no module of that type has been registered.
     */
    public static final String ERROR = "Module to use was not registered before: " + IIntelligenceModule.class.getName();

    /**
     * The module is not cached, so each public method's null check and its later call each perform
     * their own lookup.
     */
    private IIntelligenceModule getModule() {
        return ModuleManager.getInstance().getModule(IIntelligenceModule.class);
    }

    /**
     * Builds an HTTPS request with API version `version` and the "iotAuth" auth type. An empty or
     * null path or version yields null plus an error log instead of a request. Every caller in
     * this class passes literal, non-empty paths and versions.
     */
    private IoTRequest getRequest(String path, String version, Map params) {
        IoTRequest ret = null;
        if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(version)) {
            ret = new IoTRequestBuilder().setPath(path).setScheme(Scheme.HTTPS).setApiVersion(version)
                    .setParams(params).setAuthType("iotAuth").build();
        } else {
            ALog.e(TAG, "getRequest params error.");
        }
        return ret;
    }

    /**
     * Sends asynchronously. A null callback silently drops the outcome. Any response that arrives,
     * whatever its code, goes to `onSuccess`, so the receiver must read `ResponseModel.code` to
     * tell a server-side error from success. Only transport-level exceptions reach `onFail`.
     */
    private void send(IoTRequest request, final IIntelligenceCallback callback) {
        TransitoryClient.getInstance().asynRequest(request, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest request, Exception e) {
                if(callback != null) {
                    callback.onFail(e);
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if(callback != null) {
                    callback.onSuccess(toResponseModel(request, response));
                }
            }
        });
    }

    /**
     * Copies the response fields one to one. The request's params are attached only when a request
     * object is present, so a receiver can see which query produced the response.
     */
    private ResponseModel toResponseModel(IoTRequest request, IoTResponse response) {
        ResponseModel responseModel = new ResponseModel();
        responseModel.id = response.getId();
        responseModel.code = response.getCode();
        responseModel.data = response.getData();
        responseModel.rawData = response.getRawData();
        responseModel.message = response.getMessage();
        responseModel.localizedMsg = response.getLocalizedMsg();
        if(request != null) {
            responseModel.requestParams = request.getParams();
        }
        return responseModel;
    }

    /**
     * 返回传入的对象的包装对象，包装对象返回Exception，在onFail()返回，onSuccess()返回ResponseModel
     */
    @Deprecated
    public static ApiCallBack wrapper(final IIntelligenceCallback callback) {
        // Each adapter catches anything thrown while notifying the caller and reports it through
        // `onFail`. `callback` must not be null here, because both paths dereference it.
        ApiCallBack ret = new ApiCallBack() {

            @Override
            public void onFail(int code, String errorInfo) {
                try {
                    // The integer failure code is dropped; only `errorInfo` becomes the exception
                    // message.
                    callback.onFail(new Exception(errorInfo));
                } catch (Exception e) {
                    // If the caller's `onFail` threw on the first call, it is invoked again with
                    // that thrown exception. A second throw propagates out of the adapter.
                    callback.onFail(e);
                }
            }

            @Override
            public void onSuccess(Object response) {
                try {
                    // If the caller's `onSuccess` throws, the same callback then receives
                    // `onFail`, so a receiver can see both for one response.
                    callback.onSuccess(ResponseModel.succeed(response));
                } catch (Exception e) {
                    callback.onFail(e);
                }
            }
        };
        return ret;
    }

    /**
     * 操作场景。
     * 创建、更新和删除场景
     */
    @Override
    public void createScene(IntelligenceInfo sceneInfo, String templateId, final IIntelligenceCallback callback) {
        // The null check on `callback` covers only this early failure. The adapter below calls
        // `callback` without a check, so a callback is required once a module exists.
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        // `templateId` is not logged, though it is forwarded below.
        ALog.d(TAG, "createScene() called with: sceneInfo = [" + sceneInfo + "], callback = [" + callback + "]");

        // The module receives `templateId` unchanged, including null or empty values.
        getModule().createIntelligence(sceneInfo, templateId, new ApiCallBack() {
            @Override
            public void onFail(int code, String errorInfo) {
                // As in every adapter in this class, the numeric code from the module is discarded
                // and only the text survives.
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(Object response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }

    @Override
    public void deleteScene(String sceneId, final IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        ALog.d(TAG, "deleteScene() called with: sceneId = [" + sceneId + "], callback = [" + callback + "]");

        // Deletion result is wrapped the same way as creation; the success payload is passed
        // through `ResponseModel.succeed` without inspection.
        getModule().deleteIntelligence(sceneId, new ApiCallBack() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(Object response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }

    @Override
    public void fireScene(String sceneId, final IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        ALog.d(TAG, "fireScene() called with: sceneId = [" + sceneId + "], callback = [" + callback + "]");

        // Firing a scene maps to the module's `executeScene`.
        getModule().executeScene(sceneId, new ApiCallBack() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(Object response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }

    @Override
    public void getAllScenes(int pageNum, int pageSize, String homeId, final ApiCallBack<LocalIntelligenceCollection> callback, int flowType) {
        // This callback takes a code and text rather than an `Exception`, so a missing module is
        // reported as code -1 with the `ERROR` text.
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(-1, ERROR);
            }
            return;
        }
        ALog.d(TAG, "getSceneList() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], callback = [" + callback + "]");

        // The caller's callback goes straight to the module with no adapter, so results arrive as
        // `LocalIntelligenceCollection` rather than a `ResponseModel`. Note that `homeId` moves to
        // the first argument.
        getModule().getSceneAndAutomationList(homeId, pageNum, pageSize, flowType, callback);
    }

    @Override
    public void getSceneFailLogDetail(int pageNum, int pageSize, final String logId, final String sceneId, Map extra, final IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        ALog.d(TAG, "getSceneFailLogDetail() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], logId = [" + logId + "], sceneId = [" + sceneId + "], extra = [" + extra + "], callback = [" + callback + "]");

        // `time` falls back to 0 whenever reading it fails. For example, a null `extra` or a
        // missing key throws while unboxing, and a value stored as an `Integer` such as 1000 fails
        // the cast to `Long`. Only a `Long`, such as 1000L, is read as 1000.
        long time = 0;
        try {
            time = (long)extra.get("time");
        } catch (Exception e) {
        }

        // The module takes the log and scene ids first, then the time, and the paging values last,
        // in a different order from this method's parameters.
        getModule().fetchIntelligentFailedLog(logId, sceneId, time, pageNum, pageSize, new ApiCallBack<SceneLogFailDetailList>() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(SceneLogFailDetailList response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }

    @Override
    public void getSceneInfo(String sceneId, String lang, final IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        // `lang` is forwarded to the module but not included in this log line.
        ALog.d(TAG, "getSceneInfo() called with: sceneId = [" + sceneId + "], callback = [" + callback + "]");

        getModule().getIntelligenceInfo(sceneId, lang, new ApiCallBack<IntelligenceInfo>() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(IntelligenceInfo response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }

    @Override
    public void getSceneList(int pageNum, int pageSize, final String catalogId, String homeId, Map extra, final IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        ALog.d(TAG, "getSceneList() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], catalogId = [" + catalogId + "], extra = [" + extra + "], callback = [" + callback + "]");

        // One adapter serves both branches below, so scene and automation lists are wrapped
        // identically.
        ApiCallBack<IntelligenceList> apiCallBack = new ApiCallBack<IntelligenceList>() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(IntelligenceList response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        };
        // Only the exact string "1" selects automations; any other value, including null, falls
        // through to the scene list.
        if("1".equals(catalogId)) {
            getModule().getAutomationList(homeId, pageNum, pageSize, apiCallBack);
        } else {
            getModule().getSceneList(homeId, pageNum, pageSize, apiCallBack);
        }
    }

    @Override
    public void getSceneListInHome(int pageNum, int pageSize, final String catalogId, String homeId, Map extra, final ApiCallBack<LocalIntelligenceList> callback, int flowType) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(-1, ERROR);
            }
            return;
        }
        ALog.d(TAG, "getSceneList() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], catalogId = [" + catalogId + "], extra = [" + extra + "], callback = [" + callback + "]");

        // Same catalog selection as `getSceneList`, but the caller's callback and `flowType` go
        // straight to the module without wrapping.
        if("1".equals(catalogId)) {
            getModule().getAutomationList(homeId, pageNum, pageSize, flowType, callback);
        } else {
            getModule().getSceneList(homeId, pageNum, pageSize, flowType, callback);
        }
    }

    @Override
    public void getSceneLogList(int pageNum, int pageSize, long time, final IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        ALog.d(TAG, "getSceneLogList() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], nowTime = [" + time + "], callback = [" + callback + "]");

        // The module receives the paging values before the time, matching this method's parameter
        // order.
        getModule().fetchIntelligentLogList(pageNum, pageSize, time, new ApiCallBack<SceneLogList>() {

            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(SceneLogList response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }

    @Override
    public void getSceneNoticeThingAbility(String iotId, IIntelligenceCallback callback) {
        // The module check applies even though this query goes over `TransitoryClient`, so an
        // unregistered module blocks this HTTP path too.
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        ALog.d(TAG, "getSceneNoticeThingAbility() called with: iotId = [" + iotId + "], callback = [" + callback + "]");

        // A null or empty id fails the callback before any request is built or sent.
        if(TextUtils.isEmpty(iotId)) {
            if(callback != null) {
                callback.onFail(new Exception("iotId invalid."));
            }
            ALog.e(TAG, "getSceneNoticeThingAbility iotId invalid.");
            return;
        }
        // Raw map; the server-side parameter name is "iotId".
        Map params = new HashMap();
        params.put("iotId", iotId);
        // API version 1.0.3 for this path.
        IoTRequest request = getRequest("/scene/device/alarm/info/list", "1.0.3", params);
        send(request, callback);
    }

    @Override
    public void getSceneNoticeThingList(int pageNum, int pageSize, boolean authType, IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        ALog.d(TAG, "getSceneNoticeThingList() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], authType = [" + authType + "], callback = [" + callback + "]");

        // Paging is 1-based here: pageNum 0 or pageSize 0 is rejected. For example, (1, 20) passes
        // and (0, 20) fails with "pageNum or pageSize invalid."
        if(pageNum < 1 || pageSize < 1) {
            if(callback != null) {
                callback.onFail(new Exception("pageNum or pageSize invalid."));
            }
            ALog.e(TAG, "getSceneNoticeThingList pageNum or pageSize invalid.");
            return;
        }
        Map params = new HashMap();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        // The boolean goes into the params as is, under the key "authType".
        params.put("authType", authType);
        IoTRequest request = getRequest("/scene/enable/notice/alarm/device/list", "1.0.3", params);
        send(request, callback);
    }

    @Override
    @Deprecated
    public void getSceneThingAbility(String iotId, int flowType, IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        ALog.d(TAG, "getSceneThingAbility() called with: iotId = [" + iotId + "], flowType = [" + flowType + "], callback = [" + callback + "]");

        if(TextUtils.isEmpty(iotId)) {
            if(callback != null) {
                callback.onFail(new Exception("iotId invalid."));
            }
            ALog.e(TAG, "getSceneThingAbility iotId invalid.");
            return;
        }
        Map params = new HashMap();
        params.put("iotId", iotId);
        // Unlike the notice query, this request also carries `flowType` and uses API version 1.0.2
        // below.
        params.put("flowType", flowType);
        IoTRequest request = getRequest("/iotid/scene/ability/list", "1.0.2", params);
        send(request, callback);
    }

    @Override
    public void getSceneThingAbilityWithTSL(String iotId, int flowType, IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }

        // This overload logs nothing and passes an empty `searchType`. It behaves like the
        // four-argument overload called with "".
        getModule().fetchDeviceCapabilityListAndTSL(iotId, flowType, "", new ApiCallBack<ThingAbilityWithTslResponse>() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(ThingAbilityWithTslResponse response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }

    @Override
    public void getSceneThingList(int pageNum, int pageSize, int flowType, String sceneId, final IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        ALog.d(TAG, "getSceneThingList() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], flowType = [" + flowType + "], callback = [" + callback + "]");

        // `sceneId` goes first and `searchType` is fixed to "", with paging last. The overload
        // taking `searchType` forwards it instead.
        getModule().fetchIntelligenceThingList(sceneId, flowType, "", pageNum, pageSize, new ApiCallBack<DeviceSnippetList>() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(DeviceSnippetList response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }

    @Override
    public void getSceneWeatherLocation(float x, float y, final IIntelligenceCallback callback) {
        // No module check here: the request goes through `ApiHelper`, so it works whether or not
        // an intelligence module is registered.
        GetLocationInfoRequest request = new GetLocationInfoRequest(x, y);
        ApiHelper.getInstance().send(request, new ApiCallBack<LocationInfoResponse>() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(LocationInfoResponse response) {
                // As in `wrapper`, a throw from the caller's `onSuccess` is turned into `onFail`
                // on the same callback.
                try {
                    callback.onSuccess(ResponseModel.succeed(response));
                } catch (Exception e) {
                    callback.onFail(e);
                }
            }
        });
    }

    @Override
    public void queryDelayedLogDetail(int pageNum, int pageSize, final String logId, final String sceneId, long time, final ApiCallBack callback) {
        if (getModule() == null) {
            if (callback != null) {
                // This path reports a missing module with code -1 and its own text rather than the
                // `ERROR` message.
                callback.onFail(-1, "modle null");
            }
            return;
        }
        ALog.d(TAG, "queryDelayedLogDetail() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], logId = [" + logId + "], sceneId = [" + sceneId + "], time = [" + time + "], callback = [" + callback + "]");

        // The raw callback is passed through, so the module's result type reaches the caller
        // without a `ResponseModel` wrapper. Note that the time comes after the paging values
        // here.
        getModule().fetchIntelligenceExecuteLog(logId, sceneId, pageNum, pageSize, time, callback);
    }

    @Override
    public void querySceneWeatherLocation(final String queryPattern, final IIntelligenceCallback callback) {
        // Like the point lookup, this query needs no registered module; only an empty or null
        // pattern stops it before sending.
        if(TextUtils.isEmpty(queryPattern)) {
            if(callback != null) {
                callback.onFail(new Exception("queryPattern invalid."));
            }
            ALog.e(TAG, "getSceneNoticeThingAbility iotId invalid.");
            return;
        }

        QueryLocationInfoRequest request = new QueryLocationInfoRequest(queryPattern);
        ApiHelper.getInstance().send(request, new ApiCallBack() {
            @Override
            public void onSuccess(Object data) {
                QueryLocationInfoResponse dataProxy = new QueryLocationInfoResponse();

                // The untyped result is serialized back to JSON text and parsed as a list of
                // `LocationInfoResponse`. This yields typed entries whatever object shape
                // `ApiHelper` delivered.
                dataProxy.setData(JSON.parseArray(JSON.toJSONString(data), LocationInfoResponse.class));
                try {
                    // The model's data is the typed list itself, not the proxy holding it.
                    ResponseModel model = ResponseModel.succeed(dataProxy.getData());
                    Map<String, Object> params = new HashMap<>();
                    params.put("queryPattern", queryPattern);
                    // With no `IoTRequest` to copy from, `requestParams` is filled by hand, as
                    // `toResponseModel` does, so receivers can match results to the query string.
                    model.requestParams = params;

                    callback.onSuccess(model);
                } catch (Exception e) {
                    callback.onFail(e);
                }
            }

            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }
        });

    }

    @Override
    public void reorderScene(final String sceneId, String homeId, final String sceneToId, int type, final IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        // Only `homeId` is logged; the two scene ids and `type` are not.
        ALog.d(TAG, "reorderScene() called with: homeId = [" + homeId + "], callback = [" + callback + "]");

        // The module receives `sceneToId` first and `sceneId` third, the reverse of this method's
        // parameter order.
        getModule().reorderIntelligenceList(sceneToId, homeId, sceneId, type, new ApiCallBack() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(Object response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }

    @Override
    public void sceneDeviceOfflineCheck(String deviceIds, final IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        // `deviceIds` is a single string passed through unchanged, and this method logs nothing.
        getModule().isDeviceOffline(deviceIds, new ApiCallBack<CheckOfflineDeviceResponse>() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(CheckOfflineDeviceResponse response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }

    @Override
    public void updateAutoSceneSwitch(Intelligence sceneInfo, final IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        ALog.d(TAG, "updateAutoSceneSwitch() called with: sceneInfo = [" + sceneInfo + "], callback = [" + callback + "]");

        // Only the id and the enable flag are sent, so other fields of `sceneInfo` are ignored.
        // `sceneInfo` must be non-null because its fields are read here.
        getModule().setSceneSwitch(sceneInfo.id, sceneInfo.enable, new ApiCallBack() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(Object response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }

    @Override
    public void updateScene(IntelligenceInfo sceneInfo, final IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        ALog.d(TAG, "updateScene() called with: sceneInfo = [" + sceneInfo + "], callback = [" + callback + "]");

        // The rebind flag is read from `sceneInfo` and passed separately alongside the whole
        // object.
        getModule().updateIntelligence(sceneInfo, sceneInfo.reBind, new ApiCallBack() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(Object response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }

    @Override
    public void getSceneThingAbilityWithTSL(String iotId, int flowType, String searchType, IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        ALog.d(TAG, "getSceneThingAbilityWithTSL() called with: iotId = [" + iotId + "], flowType = [" + flowType + "], callback = [" + callback + "]");

        // Same module call as the three-argument overload, with the caller's `searchType` in place
        // of "".
        getModule().fetchDeviceCapabilityListAndTSL(iotId, flowType, searchType, new ApiCallBack<ThingAbilityWithTslResponse>() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(ThingAbilityWithTslResponse response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }

    @Override
    public void getSceneThingList(int pageNum, int pageSize, int flowType, String sceneId, String searchType, final IIntelligenceCallback callback) {
        if (getModule() == null) {
            if (callback != null) {
                callback.onFail(new Exception(ERROR));
            }
            return;
        }
        ALog.d(TAG, "getSceneThingList() called with: pageNum = [" + pageNum + "], pageSize = [" + pageSize + "], flowType = [" + flowType + "], callback = [" + callback + "]");

        // Forwards the caller's `searchType`; otherwise identical to the five-argument overload,
        // including the argument order.
        getModule().fetchIntelligenceThingList(sceneId, flowType, searchType, pageNum, pageSize, new ApiCallBack<DeviceSnippetList>() {
            @Override
            public void onFail(int code, String errorInfo) {
                callback.onFail(new Exception(errorInfo));
            }

            @Override
            public void onSuccess(DeviceSnippetList response) {
                callback.onSuccess(ResponseModel.succeed(response));
            }
        });
    }
}
