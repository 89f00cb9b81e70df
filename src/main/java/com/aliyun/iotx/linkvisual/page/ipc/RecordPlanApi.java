/*
 * Wraps camera plan and device maintenance requests sent through IPCManager behind the single
 * RequestCallback contract. The static apiVersion field decides, at each call, whether the generic
 * plan methods route to record-plan or event-record-plan requests. Every request passes its
 * callback through toIoTCallback or toPanelCallback, which fire onStart at once on the calling
 * thread and later hand the raw outcome to the shared main-thread handler. JsonCallback and
 * SimpleCallback then turn that outcome into an onSuccess or onError call. deleteDevicePlans
 * chains several unbind requests so that the next one starts only after the previous one succeeds.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponseImpl;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iotx.linkvisual.api.IPCManager;
import com.aliyun.iotx.linkvisual.api.lvapi.bean.TimeSection;
import com.aliyun.iotx.linkvisual.page.ipc.activity.setting.alarmplan.list.bean.PlanBean;
import com.aliyun.iotx.linkvisual.page.ipc.config.IPCConfigManager;
import com.aliyun.iotx.linkvisual.page.ipc.constant.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Plan API calls share one callback contract. IoT and panel results are posted to the main thread,
 * and onComplete always runs after onResponse or onFailure.
 */
public class RecordPlanApi {

    /**
     * Created from the main looper when the class loads and shared by both wrappers, so every
     * callback method after onStart runs on the UI thread, whatever thread the SDK reports on.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler(){
        return mainHandler;
    }

    /**
     * Adapter for requests whose payload is read as text: a code-200 response with non-empty data
     * yields onSuccess, and everything else yields onError, so subclasses implement only those
     * two. onStart, onComplete and onParseError are empty hooks.
     */
    public static abstract class JsonCallback implements RequestCallback {

        /**
         * Field to extract from the response data; a null or empty key passes the whole data as
         * text. The plan list queries set it on the instance, and it stays set for later requests
         * that reuse the same callback.
         */
        public String key;

        public void setKey(String key){
            this.key = key;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(final IoTRequest request, final Exception e) {
            ALog.i("RequestManager", "onFailure e:" + (e == null ? "null" : e.toString()));
           int type = ErrorType.FAILURE;
            String msg;
            // A null exception comes from toPanelCallback's failure path, so that case is reported
            // with the localized network-error string instead of an exception message.
            if(e!= null){
                msg = e.getMessage();
            }else{
                msg = IPCConfigManager.getInstance().getAppContext().getString(R.string.state_network_error);
            }
            onError(type,msg);
        }

        @Override
        public void onResponse(final IoTRequest request, final IoTResponse response) {
            ALog.i("RequestManager", "onResponse :  code:" + response.getCode() + "  msg:" + response.getLocalizedMsg() + "  Data:" + response.getData());
            // Success needs all three conditions: code 200, non-null data, and data whose text is
            // not empty; anything else goes to the else branch below.
            if(response.getCode() == 200 && response.getData() != null && !TextUtils.isEmpty(response.getData().toString())) {
                // 成功回调
                try {
                    Object data = response.getData();
                    // Example: with key "recordPlanList" and data
                    // {"recordPlanList":[...],"total":3}, onSuccess receives only the array text.
                    // A missing key gives an empty string from org.json optString but null from
                    // fastjson getString.
                    if(TextUtils.isEmpty(key)) {
                        onSuccess(data.toString());
                    }else{
                        // Data that is already an org.json object is read directly; any other type
                        // is re-parsed from its string form with fastjson, and any failure there
                        // is caught below.
                        if(data instanceof org.json.JSONObject){
                            onSuccess(((org.json.JSONObject) data).optString(key));
                        }else {
                            JSONObject object = JSON.parseObject(data.toString());
                            onSuccess(object.getString(key));
                        }
                    }
                } catch (Exception e) {
                    // Any exception during extraction, including one thrown by onSuccess itself,
                    // calls the onParseError hook first and then reports PARSE_ERROR with the raw
                    // data text.
                    onParseError(e);
                    onError(ErrorType.PARSE_ERROR,response.getData().toString());
                }
            }else{
                // Code 200 reaching here means the data was null or its text was empty; the
                // message is then "data is null" or that empty text.
                if(200 == response.getCode()){
                    onError(ErrorType.EMPTY_RESPONSE, response.getData() == null ? "data is null" : response.getData().toString());
                }else {
                    String msg;
                    // For other codes the server code itself becomes the error type. The localized
                    // message is preferred, and the plain message is appended to "" so that a null
                    // one arrives as the text "null".
                    if (!TextUtils.isEmpty(response.getLocalizedMsg())) {
                        msg = response.getLocalizedMsg();
                    } else {
                        msg = response.getMessage() + "";
                    }
                    onError(response.getCode(), msg);
                }
            }
        }

        public void onParseError(Exception e){

        }

        @Override
        public void onComplete() {

        }

    }



    /**
     * Adapter for commands with no payload to read: any response with code 200 counts as success
     * and its data is ignored. Subclasses must implement handleSuccess and onError; onSuccess is a
     * no-op that can be overridden.
     */
    public static abstract class SimpleCallback implements RequestCallback {
        @Override
        public void onStart() {

        }

        @Override
        public void onFailure(final IoTRequest request, final Exception e) {
            // Uses the same null-exception fallback as JsonCallback, which covers every failure
            // coming from toPanelCallback.
            onError(ErrorType.FAILURE, e == null ? IPCConfigManager.getInstance().getAppContext().getString(R.string.state_network_error) : e.getMessage());
        }

        @Override
        public void onResponse(final IoTRequest request, final IoTResponse response) {
            // A null response is reported as PARSE_ERROR instead of throwing.
            if (response == null) {
                onError(ErrorType.PARSE_ERROR, "data is null");
                return;
            }
            // handleSuccess runs before onSuccess(null), so a subclass overriding both sees its
            // own work done first. The bare code-200 response built by toPanelCallback lands here.
            if (response.getCode() == 200) {
                // 成功回调
                handleSuccess();
                onSuccess(null);
            } else {
                onError(response.getCode(), response.getData() == null ? "data is null" : response.getData().toString());
            }
        }

        /**
         * 网络请求成功
         */
        @Override
        public void onSuccess(String response) {
        }

        public abstract void handleSuccess();

        @Override
        public void onComplete() {

        }
    }


    /**
     * PTZ calibration, storage formatting and reboot go through the device panel, so their
     * callback follows toPanelCallback's success rule rather than an HTTP code.
     */
    public static void calibratePtz(String indentify, int ptzType, final SimpleCallback callback){
        IPCManager.getInstance().getDevice(indentify).ptzCalibrate(ptzType, toPanelCallback(callback));
    }

    public static void formatStorage(String indentify, final SimpleCallback callback){
        IPCManager.getInstance().getDevice(indentify).formatStorageMedium(toPanelCallback(callback));
    }


    /**
     * Description: 重启某个设备
     */
    public static void rebootDevice(String indentify,final SimpleCallback callback){
        IPCManager.getInstance().getDevice(indentify).reboot(toPanelCallback(callback));
    }

    /**
     * Adapts a panel result to RequestCallback. onStart fires right here, before the returned
     * object is handed to the device call, so it precedes the request on the caller's thread.
     */
    public static IPanelCallback toPanelCallback(final RequestCallback callback) {
        callback.onStart();
        return  new IPanelCallback() {
            @Override
            public void onComplete(final boolean result, final Object data) {
                // The parse is attempted on every result and any failure is swallowed, leaving
                // object null; null data becomes the text "null" through String.valueOf.
                JSONObject object = null;
                try {
                    object = JSON.parseObject(String.valueOf(data));
                } catch (Exception ignored) {
                }
                // Success needs result true, non-null data, and a parsed object whose "code" is
                // 200. Example: result true with data {"code":200} succeeds; result true with
                // {"code":500}, result false, or unparsable data all fall through to the failure
                // post.
                if (result && data != null) {
                    JSONObject obj = object;
                    if (obj != null && obj.containsKey("code") && obj.getIntValue("code") == 200) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The panel result is turned into a bare response with code 200
                                // and a null request, so callers see the same onResponse path as
                                // IoT requests.
                                IoTResponseImpl response = new IoTResponseImpl();
                                response.setCode(200);
                                callback.onResponse(null, response);
                                callback.onComplete();
                            }
                        });
                        // This return keeps the failure post below from also running for the same
                        // result.
                        return;
                    }
                }
                // The failure carries neither request nor exception, so the panel's data is not
                // passed on and both adapters report the generic network-error text.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("RequestManager", "run: inner post");
                        callback.onFailure(null, null);
                        callback.onComplete();
                        Log.e("RequestManager", "run: inner post end");
                    }
                });
            }
        };
    }

    /**
     * Converts editor time sections into SDK TimeSection objects one for one, keeping their order.
     * A null list stays null, so clearPlan sends null sections, while an empty list becomes a new
     * empty list.
     */
    public static List<TimeSection> toTimeSections(List<PlanBean.TimeSection> sections){
        if(sections == null){
            return null;
        }
        if(sections.size() == 0){
            return new ArrayList<>(0);
        }
        List<TimeSection> list = new ArrayList<>(sections.size());

        for(PlanBean.TimeSection section : sections){
            TimeSection timeSection = new TimeSection();
            timeSection.setBegin(section.getDayOffset());
            timeSection.setEnd(section.getEndTime());
            timeSection.setDayOfWeek(section.getStartTime());
            list.add(timeSection);
        }
        return list;
    }

    // 依次解绑各设备上的计划，成功解绑的路径会从列表中移除
    public static void deleteDevicePlans(final List<String> iotIds, final RequestCallback callback){
        // Single-element arrays let the anonymous callback update the current id and the count
        // from inside itself. The list must hold at least one id, because get(0) runs before any
        // request; size is fixed here, before any items are removed.
        final String[] current = new String[]{iotIds.get(0)};
        final int[] index = new int[]{0};
        final int size = iotIds.size();
        // One SimpleCallback instance is reused for every step, so the chain is strictly
        // sequential. The outer callback only ever gets onError or onSuccess, never onStart or
        // onComplete.
        deleteDevicePlan(current[0], new SimpleCallback(){

            @Override
            public void onError(int type, String msg) {
                callback.onError(type, msg);
            }

            @Override
            public void handleSuccess() {
                // Removing the finished id means the next pending one is always at index 0. On
                // error, the caller's list still holds exactly the ids not yet unbound.
                iotIds.remove(current[0]);
                // Example with [a, b]: after a succeeds, index becomes 1 and b is requested; after
                // b, index equals size 2 and onSuccess(null) fires. The first error stops the
                // chain and is passed to the outer onError unchanged.
                if(size == ++index[0]){
                    // success
                    callback.onSuccess(null);
                }else {
                    current[0] = iotIds.get(0);
                    deleteDevicePlan(current[0],this);
                }
            }
        });
    }

    /**
     * Like every generic method below that compares apiVersion, this does nothing when apiVersion
     * matches neither constant: no request is sent and the callback receives no calls, not even
     * onStart.
     */
    public static void addPlanToDevice(String iotId, String planId, final RequestCallback callback){
        if (apiVersion == Constants.EVENT_PLAN) {
            addEventPlanToDevice(iotId,planId,0, callback);
        }else if (apiVersion == Constants.RECORD_PLAN){
            addRecordPlanToDevice(iotId,planId,0, callback);
        }
    }

    public static void addEventPlanToDevice(String iotId, String planId, int force, RequestCallback callback) {
        IPCManager.getInstance().getDevice(iotId).addEventRecordPlan2Dev(planId, force, toIoTCallback(callback));
    }

    public static void addRecordPlanToDevice(String iotId, String planId, int force, RequestCallback callback) {
        IPCManager.getInstance().getDevice(iotId).addRecordPlanDevice(planId, force, toIoTCallback(callback));
    }

    public static void deleteRecordPlan(String planPath, final RequestCallback callback){
        IPCManager.getInstance().deleteRecordPlan(planPath, toIoTCallback(callback));
    }

    /**
     * 从设备上解绑计划
     */
    public static void deleteDevicePlan(String iotId, final RequestCallback callback){
        if(apiVersion == Constants.RECORD_PLAN){
            deleteRecordPlanOnDevice(iotId,callback);
        }else if(apiVersion == Constants.EVENT_PLAN){
            deleteEventRecordPlanOnDevice(iotId,callback);
        }
    }


    /**
     * Description 删除设备上的事件录制计划
     */
    public static void deleteEventRecordPlanOnDevice(String iotId, RequestCallback callback) {
        IPCManager.getInstance().getDevice(iotId).deleteEventRecordPlan2Dev(0, toIoTCallback(callback));
    }


    /**
     *  从设备上解绑录制计划
     */
    public static void deleteRecordPlanOnDevice(String iotId, RequestCallback callback) {
        IPCManager.getInstance().getDevice(iotId).deleteRecordPlanDevice(0, toIoTCallback(callback));
    }


    /**
     * 获取设备上绑定的计划
     */
    public static void getDevicePlan(String iotid,final RequestCallback callback){
        if(apiVersion == Constants.RECORD_PLAN){
            getRecordPlanOnDevice(iotid,callback);
        }else if(apiVersion == Constants.EVENT_PLAN){
            getEventPlanOnDevice(iotid,callback);
        }
    }

    public static void getRecordPlanOnDevice(String iotid, final RequestCallback callback) {
        IPCManager.getInstance().getDevice(iotid).getRecordPlanByIotID(0, toIoTCallback(callback));
    }

    public static void getEventPlanOnDevice(String iotid, final RequestCallback callback) {
        IPCManager.getInstance().getDevice(iotid).getEventRecordPlan2Dev(0, toIoTCallback(callback));
    }

    /**
     * 获取事件录制计划详情
     */
    public static void getEventRecordPlan(String planId, final RequestCallback callback) {

        IPCManager.getInstance().getEventRecordPlan(planId,toIoTCallback(callback));
    }

    /**
     * 获取录制计划详情
     */
    public static void getRecordPlan(String planId, final RequestCallback callback) {
        IPCManager.getInstance().getRecordPlan(planId, toIoTCallback(callback));
    }





    /**
     * The record-plan branch uses only path, name, enable and sections; dayOfWeek, dayBegin and
     * dayEnd reach the SDK only for event plans.
     */
    public static void updatePlan(String path,String planName,List<Integer> dayOfWeek,int dayBegin,int dayEnd,boolean enable,List<PlanBean.TimeSection> sections,final RequestCallback callback){
        if(apiVersion == Constants.RECORD_PLAN){
            updateRecordPlan(path,planName,enable,sections,callback);
        }else if(apiVersion == Constants.EVENT_PLAN){
            updateEventRecordPlan(path,planName,dayOfWeek,dayBegin,dayEnd,enable,sections,callback);
        }
    }


    /**
     * 设置事件录制计划详情
     */
    public static void setEventRecordPlan(String planId,List<Integer> dayOfWeek,int dayBegin,int dayEnd,boolean enable,List<TimeSection> sections, final RequestCallback callback) {

        IPCManager.getInstance().setEventRecordPlan(planId,dayOfWeek,dayBegin,dayEnd,enable,sections,toIoTCallback(callback));
    }

    /**
     *  设置录制计划详情
     * @param enable 是否启用
     * @param recordParams 录制时间段
     */
    public static void setRecordPlan(String planId, boolean enable,List<TimeSection> recordParams, final RequestCallback callback) {
        IPCManager.getInstance().setRecordPlan(planId, enable, recordParams,toIoTCallback(callback));
    }



    /**
     * 查询计划作用的设备
     */
    public static void queryPlanDevices(String planPath,final RequestCallback callback){
        if(apiVersion == Constants.RECORD_PLAN){
            queryRecordPlanDevices(planPath,callback);
        }else if(apiVersion == Constants.EVENT_PLAN){
            queryEventRecordPlanDevices(planPath,callback);
        }
    }



    /**
     * 查询绑定事件录制计划的设备
     */

    public static void queryEventRecordPlanDevices(String planId, final RequestCallback callback) {
        // Both device-list queries pass the fixed values 0 and 50 to the SDK, so no caller input
        // affects them.
        IPCManager.getInstance().queryEventRecordPlanDeviceList(planId, 0, 50, toIoTCallback(callback));
    }

    /**
     * 查询绑定录制计划的设备
     */
    public static void queryRecordPlanDevices(String planId, final RequestCallback callback) {

        IPCManager.getInstance().queryRecordPlanDeviceList(planId, 0, 50, toIoTCallback(callback));
    }

    /**
     *  修改录制计划的名称、启用状态和时间段
     * @param planName 名字
     * @param enable 是否启用
     */
    public static void updateRecordPlan(String path,String planName,Boolean enable,List<PlanBean.TimeSection> sections,final RequestCallback callback){

        // enable and the section list may be null, as clearPlan sends them.
        IPCManager.getInstance().updateRecordPlan(path, planName, enable, toTimeSections(sections),toIoTCallback(callback));

    }

    /**
     * 只保留计划名称，其余参数以空值更新计划
     */
    public static void clearPlan(String planPath, String planName, final RequestCallback callback){

        // Nulls for enable, the day fields and the sections are passed straight through to the
        // SDK; the boxed Integer and Boolean parameters of updateEventRecordPlan are what let the
        // event branch accept them.
        if(apiVersion == Constants.RECORD_PLAN){
            updateRecordPlan(planPath,planName,null,null,callback);
        }else if(apiVersion == Constants.EVENT_PLAN){
            updateEventRecordPlan(planPath,planName,null,null,null,null,null,callback);
        }
    }


    /**
     * @param timeSections 开启录制的时间段
     * @param enable 是否启用
     */
    public static void updateEventRecordPlan(String planId, String planName, List<Integer> dayOfWeek, Integer dayBegin, Integer dayEnd, Boolean enable, List<PlanBean.TimeSection> timeSections,final RequestCallback callback){
        IPCManager.getInstance().updateEventRecordPlan(planId, planName, dayOfWeek, dayBegin, dayEnd, enable, toTimeSections(timeSections), toIoTCallback(callback));
    }


    /**
     * 查询录制计划列表
     */
    public static void queryPlans(int offset, int limit, final RequestCallback callback) {
        if(apiVersion == Constants.EVENT_PLAN){
            queryEventRecordPlans(offset, limit, callback);
        }else if(apiVersion == Constants.RECORD_PLAN){
            queryRecordPlans(offset, limit, callback);
        }
    }

    // 计划接口类型：1011 为事件录制计划，1010 为录制计划
    public static int apiVersion = Constants.RECORD_PLAN;

    /**
     * Adapts an IoT SDK result to RequestCallback. onStart fires immediately on the caller's
     * thread. Later, each outcome is posted to the main handler, and its callback method is
     * followed by onComplete in the same Runnable.
     */
    public static IoTCallback toIoTCallback(final RequestCallback callback) {
        callback.onStart();
        return new IoTCallback() {
            @Override
            public void onFailure(final IoTRequest request, final Exception e) {
                // The exception is logged before posting and handed on unchanged, so JsonCallback
                // or SimpleCallback uses its message as the onError text.
                ALog.e("RequestManager", "onResponse: " + e.toString());
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, e);
                        callback.onComplete();
                    }
                });
            }

            @Override
            public void onResponse(final IoTRequest request, final IoTResponse response) {
                ALog.e("RequestManager", "onResponse  code: " + response.getCode() + "      data:" + response.getData() + "      id:" + response.getId());
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(request, response);
                        callback.onComplete();
                    }
                });
            }
        };
    }

    /**
     * Unlike updatePlan, this method converts the sections before dispatching; the record branch
     * ignores the day fields.
     */
    public static void setPlan(String planId,List<Integer> dayOfWeek,int dayBegin,int dayEnd,boolean enable,List<PlanBean.TimeSection> recordParams, RequestCallback callback){
        if(apiVersion == Constants.EVENT_PLAN){
            setEventRecordPlan(planId, dayOfWeek, dayBegin, dayEnd, enable, toTimeSections(recordParams), callback);
        }else if(apiVersion == Constants.RECORD_PLAN){
            setRecordPlan(planId, enable, toTimeSections(recordParams), callback);
        }
    }

    /**
     * 查询录制计划列表
     */

    public static void queryRecordPlans(final int pageNo, int pageSize, RequestCallback callback) {
        // Only a JsonCallback is told which field holds the list; other callback types receive the
        // raw response through onResponse.
        if(callback instanceof JsonCallback){
            ((JsonCallback) callback).setKey("recordPlanList");
        }
        IPCManager.getInstance().queryRecordPlanList(pageNo, pageSize, toIoTCallback(callback));

    }

    /**
     * 查询事件录制计划列表
     */

    public static void queryEventRecordPlans(final int pageNo, int pageSize, RequestCallback callback) {
        // Same as queryRecordPlans, but with the event plan list field.
        if(callback instanceof JsonCallback){
            ((JsonCallback) callback).setKey("eventRecordPlanList");
        }
        IPCManager.getInstance().queryEventRecordPlan(pageNo, pageSize, toIoTCallback(callback));
    }

    /**
     * 删除计划
     */
    public static void deletePlan(String path,RequestCallback callback){
        if(apiVersion == Constants.EVENT_PLAN){
            deleteEventRecordPlan(path, callback);
        }else if(apiVersion == Constants.RECORD_PLAN){
            deleteRecordPlan(path, callback);
        }
    }

    /**
     * 删除事件录制计划
     */
    public static void deleteEventRecordPlan(String planId, RequestCallback callback) {
        IPCManager.getInstance().deleteEventRecordPlan(planId, toIoTCallback(callback));

    }

    /**
     * 查询计划详情
     */

    public static void getPlanDetail(String planPath, RequestCallback callback) {
        if(apiVersion == Constants.EVENT_PLAN){
            getEventRecordPlan(planPath, callback);
        }else if(apiVersion == Constants.RECORD_PLAN){
            getRecordPlan(planPath, callback);
        }
    }

    /**
     * Callback contract used by every request here. The adapters in this file call onStart
     * synchronously, then onResponse or onFailure followed by onComplete on the main thread.
     * onSuccess and onError are reported from within those by JsonCallback and SimpleCallback.
     */
    public interface RequestCallback {

        /**
         * Negative codes for failures that have no server code; onResponse errors use the server's
         * own code as the type instead.
         */
        public static class ErrorType{
            public static int FAILURE = -1;
            public static int EMPTY_RESPONSE = -2;
            public static int PARSE_ERROR = -2;
        }

        /**
         * 网络请求开始回调
         */
        void onStart();

        /**
         * 网络请求失败
         */
        void onFailure(IoTRequest request, Exception e);

        /**
         * 收到服务器响应
         */
        void onResponse(IoTRequest request, IoTResponse response);

        /**
         * 网络请求完成
         */
        void onComplete();

        /**
         * 网络请求成功
         */
        void onSuccess(String response);

        /**
         * errorType is either an ErrorType value or the server response code; msg may be a
         * localized message, an exception message or raw response data.
         */
        void onError(int errorType,String msg);

    }
}
