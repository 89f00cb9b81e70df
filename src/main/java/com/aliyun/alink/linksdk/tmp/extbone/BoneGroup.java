/*
 * Bridges group operations from a web page to device groups: calling group services, setting group
 * properties, clearing a group, reading its local state, and subscribing to its events. Every
 * exported method except groupClear reads the group id from "controlGroupId", sets it on the one
 * PanelGroup this plugin holds, and then issues the request. Replies arrive as JSON text in
 * IPanelCallback.onComplete, are parsed, and go to onCallback, which maps code 200 to success and
 * any other code to failed. subFlagMap, shared between subscribeAll, unsubscribeAll and the event
 * callback, decides per group whether events still reach the page.
 */
package com.aliyun.alink.linksdk.tmp.extbone;

import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelGroup;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelGroupEventCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BoneGroup extends BaseBonePlugin {

    /**
     * Event name emitted through jsBridge for local state changes; subscribeAll is the only
     * emitter.
     */
    public static final String EVENT_LOCAL_STATUS_CHANGE="BoneGroupLocalStatusChange";
    /**
     * Built with null in the constructor and reused by every exported method except groupClear;
     * each call overwrites its group id before use.
     */
    public PanelGroup mPanelGroup = null;
    public static final String TAG = "BoneGroup";
    /**
     * Maps a group id to whether its events should reach the page: true after subscribeAll, false
     * after unsubscribeAll. Ids never subscribed are absent, and onNotify drops their events just
     * as it drops false ones. HashMap allows a null key, so a missing controlGroupId is stored
     * under null.
     */
    public Map<String, Boolean> subFlagMap = null;

    public BoneGroup() {
        mPanelGroup = new PanelGroup(null);
        subFlagMap = new HashMap<>();
    }

    /**
     * Returns the string at "controlGroupId", or null when the object is null or the key is
     * missing; a missing key makes getString throw, and that is caught and logged.
     */
    public static String getGroupId(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }

        try{
            return jsonObject.getString("controlGroupId");
        }catch (Exception e){
            ALog.e(TAG,"getGroupId controlGroupId exception:"+e.toString());
            return null;
        }
    }

    /**
     * Wraps a bare code as {"code": code} and forwards it to the JSONObject overload. For example,
     * code 300 ends in failed("300", "", "", null), because optString defaults to "" and
     * optJSONObject to null.
     */
    public static void onCallback(BoneCallback boneCallback, int code) {
        if (boneCallback == null) {
            ALog.e(TAG, "onCallback error boneCallback or result empty ");
            return;
        }

        JSONObject rsp = new JSONObject();
        try {
            rsp.put("code", code);
        } catch (Exception e) {
        }
        onCallback(boneCallback, rsp);
    }

    /**
     * Exactly 200 calls success with the whole object. Any other value calls failed with the code
     * as a string plus the message, localizedMsg and extra fields. A null callback or null result
     * is only logged.
     */
    public static void onCallback(BoneCallback boneCallback, JSONObject result) {
        if (boneCallback == null || result == null) {
            ALog.e(TAG, "onCallback error boneCallback or result empty ");
            return;
        }
        try {
            // optInt yields 0 when "code" is absent or not a number, so such a reply counts as a
            // failure with code "0".
            int code = result.optInt("code");
            if (code == 200) {
                // success
                boneCallback.success(result);
            } else {
                // fail
                String detailError = result.optString("message");
                String localizedMsg = result.optString("localizedMsg");
                JSONObject extra = result.optJSONObject("extra");
                boneCallback.failed(String.valueOf(code), detailError, localizedMsg, extra);
            }
        } catch (Exception e) {
            // Exceptions thrown inside the callback's success or failed are caught and logged
            // here, so they never reach the caller.
            ALog.e(TAG, "bonething onCallback e:" + e.toString());
        }
    }


    @MethodExported
    public void callGroupService(JSONObject params, final BoneCallback boneCallback){
        // params must be non-null, since it is dereferenced here before anything else.
        ALog.d(TAG, "callGroupService(),params = " + params.toString());
        String paramsStr = null;

        //移除QosLevel和NeedRsp字段
        try{
            // Removing an absent key does nothing, so params without these fields pass through
            // unchanged.
            params.remove("QosLevel");
            params.remove("NeedRsp");
        }catch (Exception e){
            ALog.d(TAG, "callGroupService(), remove error, e=" + e.toString());
        }
        // Serialized after the removals, so the string keeps controlGroupId and every other
        // remaining key.
        paramsStr = params.toString();

        //实际传入的是groupId
        String groupId = getGroupId(params);
        // Set before invokeGroupService so the shared PanelGroup addresses the group named in
        // these params.
        mPanelGroup.setGroupId(groupId);

        mPanelGroup.invokeGroupService(paramsStr, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object resData) {
                ALog.d(TAG, "callGroupService(), request complete," + isSuccess);

                JSONObject jsonRsp = null;
                String rspStr = null;
                try {
                    // A non-String resData throws ClassCastException, which the catch below
                    // reports as a parse error. A null resData becomes an empty JSONObject, which
                    // onCallback reports as failure code "0".
                    rspStr = (null != resData)?(String)resData : "";
                    ALog.d(TAG, "callGroupService(), request complete," + isSuccess + ", " + rspStr);
                    jsonRsp = new JSONObject();
                    if(null != resData){
                        // Malformed JSON throws JSONException here and is handled by the same
                        // catch.
                        jsonRsp = new JSONObject(rspStr);
                    }
                    onCallback(boneCallback, jsonRsp);
                } catch (Exception e) {
                    ALog.d(TAG, "callGroupService(), request complete, parse error");
                    // onCallback catches its own exceptions, so this path only sees cast and parse
                    // errors.
                    boneCallback.failed("ERROR", "request success, parse error");
                }
            }
        }, null);
    }

    /****设置分组属性
     */
    @MethodExported
    public void setGroupProps(JSONObject params,final BoneCallback boneCallback) {
        // Same steps as callGroupService: strip QosLevel and NeedRsp, set the group id, then send
        // the remaining JSON text, here to setGroupProperties.
        ALog.d(TAG, "setGroupProps(),params = " + params.toString());

        String paramsStr = null;
        try{
            params.remove("QosLevel");
            params.remove("NeedRsp");
        }catch (Exception e){
            ALog.d(TAG, "setGroupProps(), remove error, e=" + e.toString());
        }

        paramsStr = params.toString();

        //实际传入的是groupId
        String groupId = getGroupId(params);
        mPanelGroup.setGroupId(groupId);

        mPanelGroup.setGroupProperties(paramsStr, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object resData) {
                ALog.d(TAG, "setGroupProps(), request complete," + isSuccess);
                JSONObject jsonRsp = null;
                String rspStr = null;
                try {
                    // Same reply handling as callGroupService: null data gives {} and a failure
                    // with code "0".
                    rspStr = (null != resData)?(String)resData : "";
                    ALog.d(TAG, "setGroupProps(), request complete," + isSuccess + ", " + rspStr);

                    jsonRsp = new JSONObject();
                    if(null != resData){
                        jsonRsp = new JSONObject(rspStr);
                    }
                    onCallback(boneCallback, jsonRsp);

                } catch (Exception e) {
                    ALog.d(TAG, "setGroupProps(), request complete, parse error");
                    boneCallback.failed("ERROR", "request success, parse error");
                }
            }
        }, null);
    }

    /*****清除分组内设备
    */
    @MethodExported
    public void groupClear(JSONObject params, final BoneCallback boneCallback) {
        ALog.i(TAG, "groupClear() called with: params = [" + params + "], boneCallback = [" + boneCallback + "]");
        // Hands params to the DeviceManager singleton as they are, without stripping keys or
        // touching mPanelGroup.
        DeviceManager.getInstance().groupClear(params, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object callbackValue) {
                ALog.i(TAG, "onComplete() called with: isSuccess = [" + isSuccess + "], response = [" + callbackValue + "]");
                // On success callbackValue is ignored and the page receives an empty object.
                if(isSuccess) {
                    if(boneCallback != null){
                        boneCallback.success(new JSONObject());
                    }
                }else{
                    if(boneCallback != null){
                        // These defaults remain when callbackValue is not a JSONObject; the
                        // message then embeds its string form. If "code" is read but "msg" is
                        // missing, the read code pairs with the default message.
                        String code = "CODE_ERROR";
                        String message = "groupClear failed, res=" + callbackValue;
                        try {
                            if(callbackValue instanceof JSONObject){
                                code = ((JSONObject) callbackValue).getString("code");
                                message = ((JSONObject) callbackValue).getString("msg");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        // Both catches above only print, so failed is still called with whatever
                        // was read before the error.
                        boneCallback.failed(code, message);
                    }
                }
            }
        });
    }

    /*****查询分组本地状态
    */
    @MethodExported
    public void getLocalState(JSONObject params, final BoneCallback boneCallback){
        ALog.d(TAG, "getLocalState params:"+params +" boneCallback:"+boneCallback);

        //实际传入的是groupId
        String groupId = getGroupId(params);
        // getLocalState passes only a callback, so this group id is the only input the request
        // gets.
        mPanelGroup.setGroupId(groupId);

        mPanelGroup.getLocalState(new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object resData) {
                JSONObject jsonRsp = null;
                String rspStr = null;
                try {
                    // Same parsing as callGroupService, including the empty-object path for null
                    // data.
                    rspStr = (null != resData)?(String)resData : "";
                    ALog.d(TAG, "getLocalState(), request complete," + isSuccess + ", " + rspStr);

                    jsonRsp = new JSONObject();
                    if(null != resData){
                        jsonRsp = new JSONObject(rspStr);
                    }
                    onCallback(boneCallback, jsonRsp);

                } catch (Exception e) {
                    ALog.d(TAG, "setGroupProps(), request complete, parse error");
                    boneCallback.failed("ERROR", "request success, parse error");
                }
            }
        });
    }

    /****操作测监听所有属性变化
     */
    @MethodExported
    public void subscribeAll(final JSONObject params, final BoneCallback boneCallback){
        ALog.d(TAG, "subscribeAll params :"+params);
        // fGroupId is captured only for logging; delivery is decided by the groupId argument each
        // event carries.
        final String fGroupId = getGroupId(params);
        // The flag is set before subscribing, so events that arrive while subAllEvents runs
        // already pass the check.
        subFlagMap.put(fGroupId,true);
        mPanelGroup.setGroupId(fGroupId);
        mPanelGroup.subAllEvents(new IPanelGroupEventCallback() {
            @Override
            public void onNotify(String groupId, String topic, Object payload) {
                // An event goes on only if its groupId maps to true and jsBridge is set; ids
                // mapped to false or absent return at once.
                if(subFlagMap!=null&& subFlagMap.containsKey(groupId)){
                    if(subFlagMap.get(groupId)){
                        if(jsBridge == null){
                            ALog.e(TAG,"subAllEvents onNotify jsBridge null fGroupId:"+fGroupId+" this:"+this);
                            return;
                        }
                    }else{
                        return;
                    }
                }else {
                    return;
                }

                JSONObject bundle = new JSONObject();
                try{
                    ALog.d(TAG, "onNofity(),topic = " + topic +
                            ", data = " + (payload != null ? (String) payload : " this:"+this));
                    // A null or non-String payload, or bad JSON, leaves bundle as the empty object
                    // above, so the event is still emitted as {}.
                    bundle = new JSONObject((String) payload);
                }catch (Exception e){
                    ALog.d(TAG, "onNofity(), parse error, e" + e.toString());
                }

                // 根据topic判断是否是本地状态变化事件,然后推送通知
                if(topic.contains("group/localstatechange") && jsBridge!=null){
                    jsBridge.emit(EVENT_LOCAL_STATUS_CHANGE, bundle);
                }
            }
        }, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object propsMap) {
                // Success wraps an empty object with BoneThing.getSuccessRspJson; failure goes
                // through onCallback as failed("300", "", "", null).
                if(isSuccess){
                    boneCallback.success(BoneThing.getSuccessRspJson(new JSONObject()));
                }else{
                    onCallback(boneCallback, 300);
                }
            }
        }, null);
    }

    @MethodExported
    public void unsubscribeAll(JSONObject params, BoneCallback boneCallback) {
        ALog.d(TAG,"unsubscribeAll()");

        final String fgroupId = getGroupId(params);
        if(subFlagMap == null){
            subFlagMap = new HashMap<>();
        }
        // Stores false instead of removing the key, so onNotify drops this group's events even if
        // PanelGroup keeps delivering them.
        subFlagMap.put(fgroupId, false);
        mPanelGroup.setGroupId(fgroupId);
        // Both arguments are null, so nothing reports the unsubscribe outcome; the page gets
        // success straight away.
        mPanelGroup.unsubAllEvents(null, null);
        boneCallback.success(BoneThing.getSuccessRspJson(new JSONObject()));
    }
}
