/*
 * Declares the operations of a scene and automation module, on top of IBaseModule's init contract.
 * Every operation reports its result or error through the ApiCallBack it takes. Several calls come
 * in two forms: one per kind (scene or automation) and a general one that takes a catalogId. The
 * list queries also have an overload that takes timeOutMs and an untyped callback.
 */
package com.aliyun.iot.modules.api;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.modules.api.intelligence.response.CheckOfflineDeviceResponse;
import com.aliyun.iot.modules.api.intelligence.response.DeviceSnippetList;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceInfo;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceList;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogDelayedDetail;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogFailDetailList;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogList;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;
import com.aliyun.iot.modules.base.InitConfig;

import javax.annotation.Nonnull;

/**
 * The scene and automation module: scenes (catalog "0") and automations (catalog "1") of a home,
 * their runs and logs, and the devices and abilities they can use. Answers come to ApiCallBacks.
 */
public interface IIntelligenceModule extends IBaseModule {

    String getModuleName();

    /**
     * Redeclaring this method without a body makes it abstract again here, so IBaseModule's
     * default does not apply and every implementation must supply its own init config.
     */
    InitConfig getModuleInitConfig();

    String getModuleUrl();

    void createIntelligence(@Nonnull IntelligenceInfo request, @Nonnull String homeId, @Nonnull ApiCallBack callBack);

    void updateIntelligence(@Nonnull IntelligenceInfo request, boolean rebind, @Nonnull ApiCallBack apiCallBack);

    void deleteIntelligence(@Nonnull String id, @Nonnull ApiCallBack callBack);

    void executeScene(@Nonnull String id, ApiCallBack callBack);

    void setSceneSwitch(@Nonnull String sceneId, boolean enable, ApiCallBack apiCallBack);

    /**
     * catalogId chooses the kind; getSceneInfo and getAutomationInfo take no catalogId and are the
     * per-kind forms.
     */
    void getIntelligenceInfo(@Nonnull String id, @Nonnull String catalogId, @Nonnull ApiCallBack<IntelligenceInfo> callBack);

    void getSceneInfo(@Nonnull String id, @Nonnull ApiCallBack<IntelligenceInfo> callBack);

    void getAutomationInfo(@Nonnull String id, @Nonnull ApiCallBack<IntelligenceInfo> callBack);

    /**
     * pageNo and pageSize select one page. These overloads type the answer as IntelligenceList,
     * while the timeOutMs overloads below take an untyped ApiCallBack.
     */
    void getSceneList(@Nonnull String homeId, int pageNo, int pageSize, ApiCallBack<IntelligenceList> callBack);

    void getAutomationList(@Nonnull String homeId, int pageNo, int pageSize, ApiCallBack<IntelligenceList> callBack);

    void getSceneAndAutomationList(@Nonnull String homeId, int pageNo, int pageSize, ApiCallBack<IntelligenceList> callBack);

    /** The lists through the DataManager, which may answer from its cache within timeOutMs. */
    void getSceneList(@Nonnull String homeId, int pageNo, int pageSize, int timeOutMs, ApiCallBack callBack);

    void getAutomationList(@Nonnull String homeId, int pageNo, int pageSize, int timeOutMs, ApiCallBack callBack);

    void getSceneAndAutomationList(@Nonnull String homeId, int pageNo, int pageSize, int timeOutMs, ApiCallBack callBack);

    /**
     * targetOrder is the new position for the item with this id in the home's list; the general
     * form takes the catalogId explicitly.
     */
    void reorderSceneList(@Nonnull String id, @Nonnull String homeId, int targetOrder, ApiCallBack apiCallBack);

    void reorderAutomationList(@Nonnull String id, @Nonnull String homeId, int targetOrder, ApiCallBack apiCallBack);

    void reorderIntelligenceList(@Nonnull String id, @Nonnull String homeId, @Nonnull String catalogId, int targetOrder, ApiCallBack apiCallBack);

    /**
     * Each log call pages through its results with pageNo and pageSize and takes nowTime as a
     * long.
     */
    void fetchIntelligentLogList(int pageNo, int pageSize, long nowTime, ApiCallBack<SceneLogList> apiCallBack);

    void fetchIntelligentFailedLog(@Nonnull String logId, @Nonnull String sceneId, long nowTime, int pageNo, int pageSize, ApiCallBack<SceneLogFailDetailList> apiCallBack);

    void fetchIntelligenceExecuteLog(@Nonnull String requestId, @Nonnull String sceneId, int pageNo, int pageSize, long nowTime, ApiCallBack<SceneLogDelayedDetail> apiCallBack);

    /**
     * flowType and identifier are the same pair that fetchDeviceCapabilityListAndTSL takes for a
     * single device.
     */
    void fetchIntelligenceThingList(@Nonnull String homeId, int flowType, @Nonnull String identifier, int pageNo, int pageSize, @Nonnull ApiCallBack<DeviceSnippetList> fetchIntelligenceDevicesRequestCallback);

    void fetchDeviceCapabilityList(@Nonnull String iotId, int flowType, @Nonnull ApiCallBack callBack);

    void fetchDeviceCapabilityListAndTSL(@Nonnull String iotId, int flowType, @Nonnull String identifier, @Nonnull ApiCallBack<ThingAbilityWithTslResponse> callBack);

    /**
     * Takes only a sceneId, so the devices checked are those of the scene itself.
     */
    void isDeviceOffline(@Nonnull String sceneId, @Nonnull ApiCallBack<CheckOfflineDeviceResponse> apiCallBack);
}
