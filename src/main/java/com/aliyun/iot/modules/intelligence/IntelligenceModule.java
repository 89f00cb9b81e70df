/*
 * Implements the intelligence module interface by turning each call into a request object, filling
 * its fields from the arguments and passing it with the caller's callback to the ApiHelper
 * singleton. The three overloads at the end that take timeOutMs go through DataManager.get with
 * that timeout instead. Results reach the caller only through the callback. An exception thrown
 * synchronously inside a method's try block is logged under TAG and turned into onFail(-1,
 * message). The only shared state is the isInit flag, which initModule sets and
 * isModuleInitialized reads. Scene and automation calls are told apart by fixed catalogId or
 * groupId strings set on otherwise shared request types.
 */
package com.aliyun.iot.modules.intelligence;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.connectsdk.ApiHelper;
import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.datamanager.DataManager;
import com.aliyun.iot.modules.api.IIntelligenceModule;
import com.aliyun.iot.modules.api.intelligence.request.CheckDeviceOfflineRequest;
import com.aliyun.iot.modules.api.intelligence.request.CreateIntelligenceRequest;
import com.aliyun.iot.modules.api.intelligence.request.DeleteIntelligenceRequest;
import com.aliyun.iot.modules.api.intelligence.request.ExecuteSceneRequest;
import com.aliyun.iot.modules.api.intelligence.request.FetchDeviceCapabilityListAndTSLRequest;
import com.aliyun.iot.modules.api.intelligence.request.FetchDeviceCapabilityListRequest;
import com.aliyun.iot.modules.api.intelligence.request.FetchIntelligenceExecuteLogRequest;
import com.aliyun.iot.modules.api.intelligence.request.FetchIntelligenceThingListRequest;
import com.aliyun.iot.modules.api.intelligence.request.FetchIntelligentFailedLogRequest;
import com.aliyun.iot.modules.api.intelligence.request.FetchIntelligentLogListRequest;
import com.aliyun.iot.modules.api.intelligence.request.GetAutomationListRequest;
import com.aliyun.iot.modules.api.intelligence.request.GetIntelligenceInfoRequest;
import com.aliyun.iot.modules.api.intelligence.request.GetSceneAndAutomationRequest;
import com.aliyun.iot.modules.api.intelligence.request.GetSceneListRequest;
import com.aliyun.iot.modules.api.intelligence.request.ReorderIntelligenceRequest;
import com.aliyun.iot.modules.api.intelligence.request.SetSceneSwitchRequest;
import com.aliyun.iot.modules.api.intelligence.request.UpdateIntelligenceRequest;
import com.aliyun.iot.modules.api.intelligence.response.CheckOfflineDeviceResponse;
import com.aliyun.iot.modules.api.intelligence.response.DeviceSnippetList;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceInfo;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceList;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogDelayedDetail;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogFailDetailList;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogList;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;
import com.aliyun.iot.modules.base.InitConfig;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

public class IntelligenceModule implements IIntelligenceModule {

    /**
     * Tag for every error log in this class and for both log lines in wrapper.
     */
    public static final String TAG = "ApiHelper";

    public IntelligenceModule() {
        // setDebug is called on the ApiHelper class, not on an instance, so the setting is not
        // scoped to this module; it runs again each time an instance is built.
        ApiHelper.setDebug(true);
    }

    /**
     * Set only by initModule and read only by isModuleInitialized; none of the request methods
     * check it, so requests are sent whether or not initModule ran. AtomicBoolean makes a write on
     * one thread visible to reads on others.
     */
    public AtomicBoolean isInit = new AtomicBoolean(false);

    /**
     * Copies the common fields from the IntelligenceInfo, takes homeId from the argument, then
     * copies one of two field sets chosen by catalogId. Fields behind a null check are assigned
     * only when present; otherwise the request keeps its own default.
     */
    @Override
    public void createIntelligence(@Nonnull IntelligenceInfo request, @Nonnull String homeId, @Nonnull ApiCallBack callBack) {
        CreateIntelligenceRequest createIntelligenceRequest = new CreateIntelligenceRequest();
        createIntelligenceRequest.enable = request.enable;
        createIntelligenceRequest.name = request.name;
        createIntelligenceRequest.icon = request.icon;
        createIntelligenceRequest.iconColor = request.iconColor;
        createIntelligenceRequest.catalogId = request.catalogId;
        createIntelligenceRequest.homeId = homeId;
        // catalogId is dereferenced before the try block, so a null value throws to the caller
        // instead of reaching callBack.onFail. With "1", only caConditions, mode and sceneType are
        // copied. With any other value, description, triggers and conditions are copied and the
        // "1"-only fields stay unset.
        if (request.catalogId.equals("1")) {
            // 根据CatalogId进行区分，自动化需要传的条件caConditions，场景triggers和conditions
            if (request.caConditions != null) {
                createIntelligenceRequest.caConditions = request.caConditions;
            }
            createIntelligenceRequest.mode = request.mode;
            createIntelligenceRequest.sceneType = request.sceneType;

        } else {
            if (request.description != null) {
                createIntelligenceRequest.description = request.description;
            }
            if (request.triggers != null) {
                createIntelligenceRequest.triggers = request.triggers;
            }
            if (request.conditions != null) {
                createIntelligenceRequest.conditions = request.conditions;
            }
        }
        // actions is copied in both branches and without a null check, so a null list is sent as
        // null.
        createIntelligenceRequest.actions = request.actions;
        // Only exceptions thrown by the send call itself are caught. The log-then-onFail(-1,
        // localized message) handling is the same in every method below.
        try {
            ApiHelper.getInstance().send(createIntelligenceRequest, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void deleteIntelligence(@Nonnull String id, @Nonnull ApiCallBack callBack) {
        DeleteIntelligenceRequest deleteIntelligenceRequest = new DeleteIntelligenceRequest();
        // The id goes into sceneId; the execute, info, offline-check, switch and reorder requests
        // carry their id in the same field.
        deleteIntelligenceRequest.sceneId = id;
        try {
            ApiHelper.getInstance().send(deleteIntelligenceRequest, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void executeScene(@Nonnull String id, ApiCallBack callBack) {
        ExecuteSceneRequest executeSceneRequest = new ExecuteSceneRequest();
        executeSceneRequest.sceneId = id;
        try {
            ApiHelper.getInstance().send(executeSceneRequest, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void fetchDeviceCapabilityList(@Nonnull String iotId, int flowType,
                                          @Nonnull ApiCallBack callBack) {
        FetchDeviceCapabilityListRequest fetchDeviceCapabilityListRequest = new FetchDeviceCapabilityListRequest();
        fetchDeviceCapabilityListRequest.iotId = iotId;
        // flowType is passed through unchanged; no range check happens here.
        fetchDeviceCapabilityListRequest.flowType = flowType;
        try {
            ApiHelper.getInstance().send(fetchDeviceCapabilityListRequest, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void fetchDeviceCapabilityListAndTSL(@Nonnull String iotId, int flowType, @Nonnull String identifier, @Nonnull ApiCallBack<ThingAbilityWithTslResponse> callBack) {
        FetchDeviceCapabilityListAndTSLRequest fetchDeviceCapabilityListAndTSLRequest = new FetchDeviceCapabilityListAndTSLRequest();
        fetchDeviceCapabilityListAndTSLRequest.iotId = iotId;
        fetchDeviceCapabilityListAndTSLRequest.flowType = flowType;
        // TextUtils.isEmpty is true for both null and "", so either one leaves sceneType at the
        // request's default instead of sending an empty value.
        if (!TextUtils.isEmpty(identifier)) {
            fetchDeviceCapabilityListAndTSLRequest.sceneType = identifier;
        }
        try {
            ApiHelper.getInstance().send(fetchDeviceCapabilityListAndTSLRequest, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void fetchIntelligenceExecuteLog(@Nonnull String requestId, @Nonnull String sceneId, int pageNo, int pageSize, long nowTime, ApiCallBack<SceneLogDelayedDetail> apiCallBack) {
        FetchIntelligenceExecuteLogRequest fetchIntelligenceExecuteLogRequest = new FetchIntelligenceExecuteLogRequest();
        fetchIntelligenceExecuteLogRequest.pageNo = pageNo;
        fetchIntelligenceExecuteLogRequest.pageSize = pageSize;
        // The requestId argument is stored as logId. This method takes pageNo, pageSize, nowTime
        // in that order, while fetchIntelligentFailedLog takes nowTime before pageNo, so callers
        // switching between them must not swap the arguments.
        fetchIntelligenceExecuteLogRequest.logId = requestId;
        fetchIntelligenceExecuteLogRequest.sceneId = sceneId;
        fetchIntelligenceExecuteLogRequest.time = nowTime;
        try {
            ApiHelper.getInstance().send(fetchIntelligenceExecuteLogRequest, apiCallBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            apiCallBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void fetchIntelligenceThingList(@Nonnull String homeId, int flowType, @Nonnull String identifier, int pageNo, int pageSize, @Nonnull ApiCallBack<DeviceSnippetList> fetchIntelligenceDevicesRequestCallback) {
        FetchIntelligenceThingListRequest fetchIntelligenceThingListRequest = new FetchIntelligenceThingListRequest();
        // This request names its page field pageNum, unlike the pageNo used by the other paged
        // requests in this class.
        fetchIntelligenceThingListRequest.pageNum = pageNo;
        fetchIntelligenceThingListRequest.pageSize = pageSize;
        fetchIntelligenceThingListRequest.flowType = flowType;
        // length() is called without a null check and outside the try, so identifier must be
        // non-null. An empty string leaves sceneType unset, which matches the isEmpty check in
        // fetchDeviceCapabilityListAndTSL.
        if (identifier.length() > 0) {
            fetchIntelligenceThingListRequest.sceneType = identifier;
        }
        fetchIntelligenceThingListRequest.homeId = homeId;
        try {
            ApiHelper.getInstance().send(fetchIntelligenceThingListRequest, fetchIntelligenceDevicesRequestCallback);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            fetchIntelligenceDevicesRequestCallback.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void fetchIntelligentFailedLog(@Nonnull String logId, @Nonnull String sceneId, long nowTime, int pageNo, int pageSize, ApiCallBack<SceneLogFailDetailList> apiCallBack) {
        FetchIntelligentFailedLogRequest fetchIntelligentFailedLogRequest = new FetchIntelligentFailedLogRequest();
        fetchIntelligentFailedLogRequest.pageNo = pageNo;
        fetchIntelligentFailedLogRequest.pageSize = pageSize;
        fetchIntelligentFailedLogRequest.logId = logId;
        fetchIntelligentFailedLogRequest.sceneId = sceneId;
        // The timestamp goes into a field named time here, while fetchIntelligentLogList stores
        // its timestamp in a field named nowTime.
        fetchIntelligentFailedLogRequest.time = nowTime;
        try {
            ApiHelper.getInstance().send(fetchIntelligentFailedLogRequest, apiCallBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            apiCallBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    /**
     * This is the only paged query without a home or scene id; the page numbers and timestamp are
     * the whole request.
     */
    @Override
    public void fetchIntelligentLogList(int pageNo, int pageSize, long nowTime, ApiCallBack<SceneLogList> apiCallBack) {
        FetchIntelligentLogListRequest fetchIntelligentLogListRequest = new FetchIntelligentLogListRequest();
        fetchIntelligentLogListRequest.pageNo = pageNo;
        fetchIntelligentLogListRequest.pageSize = pageSize;
        fetchIntelligentLogListRequest.nowTime = nowTime;
        try {
            ApiHelper.getInstance().send(fetchIntelligentLogListRequest, apiCallBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            apiCallBack.onFail(-1, e.getLocalizedMessage());
        }

    }

    /**
     * Uses the same request type as getIntelligenceInfo and getSceneInfo, with catalogId fixed to
     * "1", the value on which createIntelligence and updateIntelligence branch.
     */
    @Override
    public void getAutomationInfo(@Nonnull String id, @Nonnull ApiCallBack<IntelligenceInfo> callBack) {
        GetIntelligenceInfoRequest getIntelligenceInfoRequest = new GetIntelligenceInfoRequest();
        getIntelligenceInfoRequest.sceneId = id;
        getIntelligenceInfoRequest.catalogId = "1";
        try {
            ApiHelper.getInstance().send(getIntelligenceInfoRequest, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    /**
     * Sends through ApiHelper with no timeout. The overload that takes timeOutMs sends the same
     * request through DataManager.get instead.
     */
    @Override
    public void getAutomationList(@Nonnull String homeId, int pageNo, int pageSize, ApiCallBack<IntelligenceList> callBack) {
        GetAutomationListRequest getAutomationListRequest = new GetAutomationListRequest();
        getAutomationListRequest.pageNo = pageNo;
        getAutomationListRequest.pageSize = pageSize;
        getAutomationListRequest.homeId = homeId;
        try {
            ApiHelper.getInstance().send(getAutomationListRequest, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void getIntelligenceInfo(@Nonnull String id, @Nonnull String catalogId, @Nonnull ApiCallBack<IntelligenceInfo> callBack) {
        GetIntelligenceInfoRequest getIntelligenceInfoRequest = new GetIntelligenceInfoRequest();
        getIntelligenceInfoRequest.sceneId = id;
        // An empty or null catalogId leaves the request's own catalogId value in place instead of
        // sending "".
        if (!TextUtils.isEmpty(catalogId)) {
            getIntelligenceInfoRequest.catalogId = catalogId;
        }
        try {
            ApiHelper.getInstance().send(getIntelligenceInfoRequest, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void getSceneAndAutomationList(@Nonnull String homeId, int pageNo, int pageSize, ApiCallBack<IntelligenceList> callBack) {
        GetSceneAndAutomationRequest getSceneAndAutomationRequest = new GetSceneAndAutomationRequest();
        getSceneAndAutomationRequest.pageNo = pageNo;
        getSceneAndAutomationRequest.pageSize = pageSize;
        getSceneAndAutomationRequest.homeId = homeId;
        try {
            ApiHelper.getInstance().send(getSceneAndAutomationRequest, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void getSceneInfo(@Nonnull String id, @Nonnull ApiCallBack<IntelligenceInfo> callBack) {
        GetIntelligenceInfoRequest getIntelligenceInfoRequest = new GetIntelligenceInfoRequest();
        getIntelligenceInfoRequest.sceneId = id;
        // catalogId is fixed to "0", the same string that reorderSceneList sends as groupId.
        getIntelligenceInfoRequest.catalogId = "0";
        try {
            ApiHelper.getInstance().send(getIntelligenceInfoRequest, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void getSceneList(@Nonnull String homeId, int pageNo, int pageSize, ApiCallBack<IntelligenceList> callBack) {
        GetSceneListRequest getSceneListRequest = new GetSceneListRequest();
        getSceneListRequest.pageNo = pageNo;
        getSceneListRequest.pageSize = pageSize;
        getSceneListRequest.homeId = homeId;
        try {
            ApiHelper.getInstance().send(getSceneListRequest, callBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void initModule() {
        // Performs no setup beyond the flag, so repeated calls just leave it true.
        isInit.set(true);
    }

    @Override
    public void isDeviceOffline(@Nonnull String sceneId, @Nonnull ApiCallBack<CheckOfflineDeviceResponse> apiCallBack) {
        CheckDeviceOfflineRequest checkDeviceOfflineRequest = new CheckDeviceOfflineRequest();
        // Only the scene id is sent; the result comes back as a CheckOfflineDeviceResponse in the
        // callback.
        checkDeviceOfflineRequest.sceneId = sceneId;
        try {
            ApiHelper.getInstance().send(checkDeviceOfflineRequest, apiCallBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            apiCallBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public boolean isModuleInitialized() {
        return isInit.get();
    }

    @Override
    public void reorderAutomationList(@Nonnull String id, @Nonnull String homeId, int targetOrder, ApiCallBack apiCallBack) {
        ReorderIntelligenceRequest reorderIntelligenceRequest = new ReorderIntelligenceRequest();
        reorderIntelligenceRequest.groupId = "1";

        reorderIntelligenceRequest.homeId = homeId;
        reorderIntelligenceRequest.sceneId = id;
        // targetOrder is passed as given, with no bounds check against any list length.
        reorderIntelligenceRequest.targetOrder = targetOrder;
        try {
            ApiHelper.getInstance().send(reorderIntelligenceRequest, apiCallBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            apiCallBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void reorderIntelligenceList(@Nonnull String id, @Nonnull String homeId, @Nonnull String catalogId, int targetOrder, ApiCallBack apiCallBack) {
        ReorderIntelligenceRequest reorderIntelligenceRequest = new ReorderIntelligenceRequest();
        // catalogId is copied without an empty check, unlike in getIntelligenceInfo, so "" is sent
        // as is.
        reorderIntelligenceRequest.groupId = catalogId;

        reorderIntelligenceRequest.homeId = homeId;
        reorderIntelligenceRequest.sceneId = id;
        reorderIntelligenceRequest.targetOrder = targetOrder;
        try {
            ApiHelper.getInstance().send(reorderIntelligenceRequest, apiCallBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            apiCallBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void reorderSceneList(@Nonnull String id, @Nonnull String homeId, int targetOrder, ApiCallBack apiCallBack) {
        ReorderIntelligenceRequest reorderIntelligenceRequest = new ReorderIntelligenceRequest();
        reorderIntelligenceRequest.groupId = "0";

        reorderIntelligenceRequest.homeId = homeId;
        reorderIntelligenceRequest.sceneId = id;
        reorderIntelligenceRequest.targetOrder = targetOrder;
        try {
            ApiHelper.getInstance().send(reorderIntelligenceRequest, apiCallBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            apiCallBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void setSceneSwitch(@Nonnull String sceneId, boolean enable, ApiCallBack apiCallBack) {
        SetSceneSwitchRequest setSceneSwitchRequest = new SetSceneSwitchRequest();
        setSceneSwitchRequest.sceneId = sceneId;
        // enable is a primitive, so a value is always sent; the request cannot leave the switch
        // state out.
        setSceneSwitchRequest.enable = enable;
        try {
            ApiHelper.getInstance().send(setSceneSwitchRequest, apiCallBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            apiCallBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    /**
     * Builds an update the same way createIntelligence builds a create, but it is keyed by
     * request.sceneId instead of a homeId argument. Its catalogId check is likewise outside the
     * try, so a null catalogId throws to the caller.
     */
    @Override
    public void updateIntelligence(@Nonnull IntelligenceInfo request, boolean rebind, @Nonnull ApiCallBack apiCallBack) {
        UpdateIntelligenceRequest updateIntelligenceRequest = new UpdateIntelligenceRequest();
        updateIntelligenceRequest.enable = request.enable;
        updateIntelligenceRequest.name = request.name;
        updateIntelligenceRequest.icon = request.icon;
        updateIntelligenceRequest.iconColor = request.iconColor;
        updateIntelligenceRequest.catalogId = request.catalogId;
        updateIntelligenceRequest.sceneId = request.sceneId;
        if (request.catalogId.equals("1")) {
            // 根据CatalogId进行区分，自动化需要传的条件caConditions，场景triggers和conditions
            if (request.caConditions != null) {
                updateIntelligenceRequest.caConditions = request.caConditions;
            }
            updateIntelligenceRequest.mode = request.mode;
            updateIntelligenceRequest.sceneType = request.sceneType;
        } else {
            if (request.triggers != null) {
                updateIntelligenceRequest.triggers = request.triggers;
            }
            if (request.conditions != null) {
                updateIntelligenceRequest.conditions = request.conditions;
            }
        }
        // Unlike createIntelligence, description is copied for both catalog branches, not only for
        // the non-"1" one.
        if (request.description != null) {
            updateIntelligenceRequest.description = request.description;
        }
        updateIntelligenceRequest.actions = request.actions;
        // The final reBind is request.reBind OR rebind. With request.reBind false and rebind true
        // it becomes true; with rebind false it keeps whatever the IntelligenceInfo held.
        updateIntelligenceRequest.reBind = request.reBind;
        if (rebind) {
            updateIntelligenceRequest.reBind = true;
        }
        try {
            ApiHelper.getInstance().send(updateIntelligenceRequest, apiCallBack);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            apiCallBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    /**
     * The name, init config and URL getters all return null, so callers must handle null from each
     * of them for this module.
     */
    @Override
    public String getModuleName() {
        return null;
    }

    @Override
    public InitConfig getModuleInitConfig() {
        return null;
    }

    @Override
    public String getModuleUrl() {
        return null;
    }

    /**
     * Wraps a callback so each outcome is logged before it is forwarded: a failure at error level
     * with its code and message, a success at warning level with the whole response serialized by
     * fastjson. The wrapped callback must be non-null, because both methods call it directly.
     */
    public <T extends BaseApiResponse> ApiCallBack<T> wrapper(ApiCallBack<T> callback) {
        return new ApiCallBack<T>() {
            @Override
            public void onFail(int code, String msg) {
                ALog.e(TAG, "onFail:\n code: " + code + "\nmsg: " + msg);
                callback.onFail(code, msg);
            }

            @Override
            public void onSuccess(T response) {
                ALog.w(TAG, "onSuccess:\n " + JSON.toJSONString(response));
                callback.onSuccess(response);
            }
        };
    }

    /**
     * Timeout overloads send through DataManager.get with timeOutMs instead of ApiHelper. They
     * take a raw ApiCallBack, so the response type is not checked at compile time.
     */
    @Override
    public void getAutomationList(@Nonnull String homeId, int pageNo, int pageSize, int timeOutMs, ApiCallBack callBack) {
        GetAutomationListRequest getAutomationListRequest = new GetAutomationListRequest();
        getAutomationListRequest.pageNo = pageNo;
        getAutomationListRequest.pageSize = pageSize;
        getAutomationListRequest.homeId = homeId;
        try {
            DataManager.get(getAutomationListRequest, callBack, timeOutMs);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void getSceneAndAutomationList(@Nonnull String homeId, int pageNo, int pageSize, int timeOutMs, ApiCallBack callBack) {
        // Builds the same request as the ApiHelper version of getSceneAndAutomationList, but
        // routes it through DataManager.get with the given timeout.
        GetSceneAndAutomationRequest getSceneAndAutomationRequest = new GetSceneAndAutomationRequest();
        getSceneAndAutomationRequest.pageNo = pageNo;
        getSceneAndAutomationRequest.pageSize = pageSize;
        getSceneAndAutomationRequest.homeId = homeId;
        try {
            DataManager.get(getSceneAndAutomationRequest, callBack, timeOutMs);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

    @Override
    public void getSceneList(@Nonnull String homeId, int pageNo, int pageSize, int timeOutMs, ApiCallBack callBack) {
        // Same DataManager route with timeout as the two overloads above, applied to the scene
        // list request.
        GetSceneListRequest getSceneListRequest = new GetSceneListRequest();
        getSceneListRequest.pageNo = pageNo;
        getSceneListRequest.pageSize = pageSize;
        getSceneListRequest.homeId = homeId;
        try {
            DataManager.get(getSceneListRequest, callBack, timeOutMs);
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
            callBack.onFail(-1, e.getLocalizedMessage());
        }
    }

}
