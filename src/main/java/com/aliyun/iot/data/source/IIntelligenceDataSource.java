/*
 * Declares the operations on scenes and automations that callers run without knowing where the
 * data lives. Most methods take an IIntelligenceCallback and receive a ResponseModel, while
 * getSceneListInHome, getAllScenes and queryDelayedLogDetail take an ApiCallBack instead. The only
 * method with a body, the shorter getSceneList, fills in the home from UserHomeCachHelper and
 * hands over to the full getSceneList, so implementations write just that one.
 */
package com.aliyun.iot.data.source;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.modules.api.intelligence.LocalIntelligenceCollection;
import com.aliyun.iot.modules.api.intelligence.LocalIntelligenceList;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceInfo;
import com.aliyun.iot.utils.UserHomeCachHelper;

import java.util.Map;

/**
 * Where scenes and automations come from: their lists, details, changes and runs, their logs, the
 * devices and abilities they can use and the weather locations of their conditions. Answers come
 * to an IIntelligenceCallback as a ResponseModel, or to an ApiCallBack as the mapped data.
 */
public interface IIntelligenceDataSource {

    /**
     * Every method returns void, so results and failures reach the caller only through the
     * callback passed last.
     */
    void createScene(IntelligenceInfo sceneInfo, String templateId, IIntelligenceCallback callback);

    void updateScene(IntelligenceInfo sceneInfo, IIntelligenceCallback callback);

    /**
     * Takes an Intelligence rather than the IntelligenceInfo that createScene and updateScene
     * take.
     */
    void updateAutoSceneSwitch(Intelligence sceneInfo, IIntelligenceCallback callback);

    void deleteScene(String sceneId, IIntelligenceCallback callback);

    void fireScene(String sceneId, IIntelligenceCallback callback);

    void reorderScene(String sceneId, String homeId, String sceneToId, int type, IIntelligenceCallback callback);

    void getSceneInfo(String sceneId, String catalogId, IIntelligenceCallback callback);

    void getSceneList(int pageNum, int pageSize, String catalogId, String homeId, Map extra, IIntelligenceCallback callback);

    /** The list of the home the user has selected. */
    default void getSceneList(int pageNum, int pageSize, String catalogId, Map extra, IIntelligenceCallback callback) {
        // The home id is read when the call is made, so a change of the selected home affects the
        // next call, and whatever userSelectHomeId returns, including null, is passed on as it is.
        getSceneList(pageNum, pageSize, catalogId, UserHomeCachHelper.userSelectHomeId(), extra, callback);
    }

    /**
     * Unlike getSceneList, this answers through an ApiCallBack typed with LocalIntelligenceList
     * and takes an extra flowType.
     */
    void getSceneListInHome(int pageNum, int pageSize, String catalogId, String homeId, Map extra, ApiCallBack<LocalIntelligenceList> callback, int flowType);

    void getAllScenes(int pageNum, int pageSize, String homeId, ApiCallBack<LocalIntelligenceCollection> callback, int flowType);

    void getSceneLogList(int pageNum, int pageSize, long time, IIntelligenceCallback callback);

    void getSceneFailLogDetail(int pageNum, int pageSize, String logId, String sceneId, Map extra, IIntelligenceCallback callback);

    /**
     * Answers through an untyped ApiCallBack, so the caller must know what type of data it will
     * get.
     */
    void queryDelayedLogDetail(int pageNum, int pageSize, String logId, String sceneId, long time, ApiCallBack callback);

    void getSceneThingList(int pageNum, int pageSize, int flowType, String sceneId, IIntelligenceCallback callback);

    void getSceneThingList(int pageNum, int pageSize, int flowType, String sceneId, String searchType, IIntelligenceCallback callback);

    void getSceneThingAbility(String iotId, int flowType, IIntelligenceCallback callback);

    void getSceneThingAbilityWithTSL(String iotId, int flowType, IIntelligenceCallback callback);

    void getSceneThingAbilityWithTSL(String iotId, int flowType, String searchType, IIntelligenceCallback callback);

    void getSceneNoticeThingList(int pageNum, int pageSize, boolean authType, IIntelligenceCallback callback);

    void getSceneNoticeThingAbility(String iotId, IIntelligenceCallback callback);

    void sceneDeviceOfflineCheck(String sceneId, IIntelligenceCallback callback);

    /**
     * Takes a position as float latitude and longitude, whereas querySceneWeatherLocation searches
     * by a text pattern.
     */
    void getSceneWeatherLocation(float latitude, float longitude, IIntelligenceCallback callback);

    void querySceneWeatherLocation(String queryPattern, IIntelligenceCallback callback);
}
