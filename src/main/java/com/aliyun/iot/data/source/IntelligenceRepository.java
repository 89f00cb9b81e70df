/*
 * Gives the app one shared IIntelligenceDataSource for scene and automation calls, and forwards
 * each call with its arguments unchanged to a replaceable remoteDataSource. The first getInstance
 * call loads SingletonHolder, which runs the private constructor once. The constructor calls
 * IntelligenceDepUtils.initEnv, then installs an IoTApiClient if hasApiClient reports one;
 * otherwise it logs a warning and leaves the delegate null. Every overridden method checks the
 * delegate first, so while it is null a call returns at once and its callback is never invoked.
 * setRemoteDataSource can install or swap the delegate at any time, and later calls go to the new
 * one.
 */
package com.aliyun.iot.data.source;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.modules.api.intelligence.IoTApiClient;
import com.aliyun.iot.modules.api.intelligence.LocalIntelligenceCollection;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceInfo;
import com.aliyun.iot.utils.IntelligenceDepUtils;

import java.util.Map;

public class IntelligenceRepository implements IIntelligenceDataSource {
    public static final String TAG = "IntelligenceRepository";
    /**
     * The holder class is loaded only on this first access, so the constructor and its environment
     * setup run lazily and once, guarded by the JVM's class initialization.
     */
    public static IIntelligenceDataSource getInstance(){
        return SingletonHolder.instance;
    }
    public static class SingletonHolder{
        public static final IIntelligenceDataSource instance = new IntelligenceRepository();
    }

    /**
     * Public and mutable. It stays null when no api client was found at construction, until
     * setRemoteDataSource or a direct assignment fills it.
     */
    public IIntelligenceDataSource remoteDataSource = null;

    private IntelligenceRepository(){
        // initEnv runs before hasApiClient is asked, and only in this constructor, so it happens
        // once for the singleton.
        IntelligenceDepUtils.initEnv();
        if (IntelligenceDepUtils.hasApiClient()){
            remoteDataSource = new IoTApiClient();
        }else {
            // The instance is still usable, but every call is dropped until a delegate is set.
            ALog.w(TAG,"No api client. Pls call setRemoteDataSource set IIntelligenceDataSource impl.");
        }
    }






    /**
     * Same pattern as each method below: forward unchanged when a delegate exists, otherwise
     * return without touching the callback, so a caller waiting on it gets neither success nor
     * failure.
     */
    @Override
    public void updateAutoSceneSwitch(Intelligence request, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.updateAutoSceneSwitch(request,callback);
        }
    }

    @Override
    public void getSceneNoticeThingList(int currentPage, int pageSize, boolean hasNewVersion, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.getSceneNoticeThingList(currentPage,pageSize,hasNewVersion,callback);
        }
    }

    @Override
    public void getSceneNoticeThingAbility(String thingId, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.getSceneNoticeThingAbility(thingId,callback);
        }
    }

    @Override
    public void sceneDeviceOfflineCheck(String request, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.sceneDeviceOfflineCheck(request,callback);
        }
    }

    /**
     * The raw Map params and searchString pass through untouched, and paging values are not
     * checked here, so any range rules belong to the delegate.
     */
    @Override
    public void getSceneList(int currentPage, int pageSize, final String searchString, String groupId, Map params, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.getSceneList(currentPage,pageSize,searchString,groupId,params,callback);
        }
    }

    /**
     * Reports through an ApiCallBack typed to LocalIntelligenceCollection rather than
     * IIntelligenceCallback, and scope is the last argument both here and in the forwarded call.
     */
    @Override
    public void getAllScenes(int currentPage, int pageSize, final String searchString, ApiCallBack<LocalIntelligenceCollection> callback,int scope) {
        if (remoteDataSource != null){
            remoteDataSource.getAllScenes(currentPage,pageSize,searchString,callback,scope);
        }
    }

    @Override
    public void getSceneListInHome(int currentPage, int pageSize, final String searchString, String groupId, Map params, ApiCallBack callback,int scope) {
        if (remoteDataSource != null){
            remoteDataSource.getSceneListInHome(currentPage,pageSize,searchString,groupId,params,callback,scope);
        }
    }

    @Override
    public void getSceneInfo(String sceneId, String type, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.getSceneInfo(sceneId,type,callback);
        }
    }

    @Override
    public void createScene(IntelligenceInfo request, String type, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.createScene(request,type,callback);
        }
    }

    @Override
    public void updateScene(IntelligenceInfo request, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.updateScene(request,callback);
        }
    }

    @Override
    public void deleteScene(String sceneId, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.deleteScene(sceneId,callback);
        }
    }

    @Override
    public void fireScene(String sceneId, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.fireScene(sceneId,callback);
        }
    }

    @Override
    public void reorderScene(String from, String to, String type, int position, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.reorderScene(from,to,type,position,callback);
        }
    }

    @Override
    public void getSceneThingAbility(String sceneId, int abilityType, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.getSceneThingAbility(sceneId,abilityType,callback);
        }
    }

    /**
     * Two overloads share this name: the one without tsl and the one with it each forward to the
     * delegate's matching overload, so neither fills in a tsl for the other.
     */
    @Override
    public void getSceneThingAbilityWithTSL(String sceneId, int abilityType, IIntelligenceCallback callback) {
        if (remoteDataSource != null) {
            remoteDataSource.getSceneThingAbilityWithTSL(sceneId, abilityType, callback);
        }
    }

    @Override
    public void getSceneThingAbilityWithTSL(String sceneId, int abilityType, String tsl, IIntelligenceCallback callback) {
        if (remoteDataSource != null) {
            remoteDataSource.getSceneThingAbilityWithTSL(sceneId, abilityType, tsl, callback);
        }

    }

    /**
     * The overload is picked by argument count: this one takes action, providerType, viewMode and
     * from, while the next takes action, scope, marketingType, exculdeDeviceIds and from.
     */
    @Override
    public void getSceneThingList(int action, int providerType, int viewMode, String from, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.getSceneThingList(action,providerType,viewMode,from,callback);
        }
    }

    @Override
    public void getSceneThingList(int action, int scope, int marketingType, String exculdeDeviceIds, String from, IIntelligenceCallback callback) {
        if (remoteDataSource != null){
            remoteDataSource.getSceneThingList(action,scope,marketingType,exculdeDeviceIds,from,callback);
        }
    }

    /**
     * startTime is passed on as is, with no unit conversion here.
     */
    @Override
    public void getSceneLogList(int currentPage, int pageSize, long startTime, IIntelligenceCallback callback) {
        if (remoteDataSource != null) {
            remoteDataSource.getSceneLogList(currentPage, pageSize, startTime, callback);
        }
    }

    @Override
    public void querySceneWeatherLocation(String weatherId, IIntelligenceCallback callback) {
        if (remoteDataSource != null) {
            remoteDataSource.querySceneWeatherLocation(weatherId, callback);
        }
    }

    /**
     * Coordinates travel as float, so any precision beyond float is already lost before the
     * delegate sees them.
     */
    @Override
    public void getSceneWeatherLocation(float latitude, float longitude, IIntelligenceCallback callback) {
        if (remoteDataSource != null) {
            remoteDataSource.getSceneWeatherLocation(latitude, longitude, callback);
        }
    }

    @Override
    public void getSceneFailLogDetail(int currentPage, int pageSize, String logId, String automationId, Map params, IIntelligenceCallback callback) {
        if (remoteDataSource != null) {
            remoteDataSource.getSceneFailLogDetail(currentPage, pageSize, logId, automationId, params, callback);
        }
    }

    /**
     * Like getSceneListInHome, this reports through a raw ApiCallBack rather than
     * IIntelligenceCallback.
     */
    @Override
    public void queryDelayedLogDetail(int currentPage, int pageSize, String logId, String automationId, long executeTime, ApiCallBack callback) {
        if (remoteDataSource != null) {
            remoteDataSource.queryDelayedLogDetail(currentPage, pageSize, logId, automationId, executeTime, callback);
        }
    }

    /**
     * Replaces the delegate for all later calls. Passing null puts every method back into silent
     * no-op mode, while calls already handed to the old delegate stay with it.
     */
    public void setRemoteDataSource(IIntelligenceDataSource remoteDataSource){
        this.remoteDataSource = remoteDataSource;
    }
}
