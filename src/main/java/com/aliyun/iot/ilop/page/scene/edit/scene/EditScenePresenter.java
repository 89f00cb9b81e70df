/*
 * Loads an existing scene from IntelligenceRepository, rebuilds its actions as
 * DeviceServiceAction, DevicePropertyAction and SceneAction objects, and reports the outcome to
 * the view; it also fetches a device's TSL, saves edits and deletes the scene. getSceneInfo parses
 * the response JSON, appends each recognised action to the inherited tcaActionList, and records
 * status in two shared flags that then pick the view callback. The scene field, set through
 * setScene, must be in place before getSceneInfo finishes successfully or delScene runs, because
 * both read it. Repository callbacks usually post their view calls through
 * ThreadTools.runOnUiThread; the TSL callbacks call the view directly.
 */
package com.aliyun.iot.ilop.page.scene.edit.scene;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.ilop.page.scene.create.scene.AbstractCreateScenePresenter;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.data.scene.DeviceServiceAction;
import com.aliyun.iot.ilop.page.scene.data.scene.SceneAction;
import com.aliyun.iot.ilop.page.scene.network.IoTCallbackAdapter;
import com.aliyun.iot.ilop.page.scene.utils.Util;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceInfo;
import com.aliyun.iot.modules.api.intelligence.response.ThingAbilityWithTslResponse;

import java.util.Map;

public class EditScenePresenter extends AbstractCreateScenePresenter<EditSceneContract.View> implements EditSceneContract.Presenter{
    /**
     * Log tag passed to ALog in saveScene.
     */
    public static final String TAG = "EditScenePresenter";
    /**
     * Set true once any parsed action has status "1"; this class never sets it back to false, so
     * values carry over between getSceneInfo calls on the same presenter.
     */
    public boolean isAllActionHsValid = false;
    /**
     * Set true once any parsed action has a status other than "1"; like the flag above, it only
     * ever moves from false to true.
     */
    public boolean isOneActionHsInvalid = false;

    /**
     * Registers this presenter with the view so the view can call back into it.
     */
    public EditScenePresenter(EditSceneContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void setScene(Intelligence scene) {
        // Stored for getSceneInfo, which checks valid and catalogId, and for delScene, which sends
        // its id.
        this.scene = scene;
    }

    @Override
    public void die() {

    }

    @Override
    public void getSceneInfo(String sceneId, boolean bChangeScene) {
        // The repository gets uri "0" when bChangeScene is false and null otherwise.
        String uri = null;
        if(!bChangeScene){
            uri = "0";
        }
        IntelligenceRepository.getInstance().getSceneInfo(sceneId, uri, new IIntelligenceCallback() {
            @Override
            public void onSuccess(final ResponseModel responseModel) {
                if(responseModel.code == 200 && responseModel.data != null){
                    JSONObject jsonObject = JSON.parseObject(responseModel.data.toString());
                    JSONArray actionArr = new JSONArray();
                    // When both keys exist, "actionsJson" takes precedence. If neither exists, the
                    // empty array skips the loop, and because no action sets isAllActionHsValid,
                    // the view is sent allActionInvalid.
                    if(jsonObject.containsKey("actionsJson")){
                        actionArr = jsonObject.getJSONArray("actionsJson");
                    }else if(jsonObject.containsKey("actions")){
                        actionArr = jsonObject.getJSONArray("actions");
                    }
                    // getJSONArray can return null for a key whose value is not an array, so null
                    // is guarded along with empty.
                    if(actionArr != null && !actionArr.isEmpty()){
                        for(int i = 0; i < actionArr.size(); i++){
                            // Each element is turned back into a string and reparsed, so it works
                            // whether the array holds JSONObjects or JSON strings.
                            JSONObject singleAction = JSON.parseObject(actionArr.getString(i));
                            String uri = singleAction.getString("uri");
                            String status = singleAction.getString("status");
                            // This test must come before the contains("device") branch, since
                            // "action/device/invokeService" also contains "device" and would
                            // otherwise be parsed as a property action.
                            if(uri.equals("action/device/invokeService")){
                                if(status.equals("1")){
                                    isAllActionHsValid = true;
                                }else {
                                    isOneActionHsInvalid = true;
                                }

                                DeviceServiceAction deviceServiceAction = new DeviceServiceAction();
                                deviceServiceAction.setUri(uri);
                                deviceServiceAction.setStatus(status);

                                // Service fields come from the nested "params" object, and
                                // serviceArgs is read as a Map of arguments.
                                JSONObject singleActionParam = singleAction.getJSONObject("params");
                                deviceServiceAction.setDeviceName(singleActionParam.getString("deviceName"));
                                deviceServiceAction.setNickName(singleActionParam.getString("deviceNickName"));
                                deviceServiceAction.setProductKey(singleActionParam.getString("productKey"));
                                deviceServiceAction.setIotId(singleActionParam.getString("iotId"));
                                deviceServiceAction.setIdentifier(singleActionParam.getString("serviceName"));
                                deviceServiceAction.setIdentifierName(singleActionParam.getString("localizedServiceName"));
                                deviceServiceAction.setImageUrl(singleActionParam.getString("productImage"));
                                deviceServiceAction.setParams(singleActionParam.getObject("serviceArgs",Map.class));
                                // Type 2 marks a service action; setProperty actions get type 1
                                // below, and other device uris keep whatever default
                                // DevicePropertyAction has.
                                deviceServiceAction.setPropertyType(2);

                                tcaActionList.add(deviceServiceAction);
                            }else if(uri.contains("device")){
                                DevicePropertyAction devicePropertyAction = new DevicePropertyAction();
                                devicePropertyAction.setUri(uri);
                                devicePropertyAction.setStatus(status);

                                if(status.equals("1")){
                                    isAllActionHsValid = true;
                                }else {
                                    isOneActionHsInvalid = true;
                                }

                                JSONObject singleActionParam = singleAction.getJSONObject("params");
                                devicePropertyAction.setPropertyName(singleActionParam.getString("propertyName"));
                                devicePropertyAction.setDeviceName(singleActionParam.getString("deviceName"));
                                devicePropertyAction.setNickName(singleActionParam.getString("deviceNickName"));
                                devicePropertyAction.setIotId(singleActionParam.getString("iotId"));
                                // propertyName fills both the property name and the identifier.
                                devicePropertyAction.setIdentifier(singleActionParam.getString("propertyName"));
                                devicePropertyAction.setImageUrl(singleActionParam.getString("productImage"));
                                // When compareType is absent, "==" is used.
                                if(singleActionParam.containsKey("compareType")){
                                    devicePropertyAction.setCompareSymbol(singleActionParam.getString("compareType"));
                                }else{
                                    devicePropertyAction.setCompareSymbol("==");
                                }
                                // propertyValue takes precedence, and compareValue is the
                                // fallback. If both are missing, the value is whatever getString
                                // returns for a missing key.
                                if(singleActionParam.containsKey("propertyValue")){
                                    devicePropertyAction.setValue(singleActionParam.getString("propertyValue"));
                                }else{
                                    devicePropertyAction.setValue(singleActionParam.getString("compareValue"));
                                }
                                // Missing localized names become empty strings rather than being
                                // left unset.
                                if(singleActionParam.containsKey("localizedPropertyName")){
                                    devicePropertyAction.setIdentifierName(singleActionParam.getString("localizedPropertyName"));
                                }else {
                                    devicePropertyAction.setIdentifierName("");
                                }
                                if(singleActionParam.containsKey("localizedCompareValueName")){
                                    devicePropertyAction.setValueDescription(singleActionParam.getString("localizedCompareValueName"));
                                }else {
                                    devicePropertyAction.setValueDescription("");
                                }
                                if(uri.equals("action/device/setProperty")){
                                    devicePropertyAction.setPropertyType(1);
                                }

                                tcaActionList.add(devicePropertyAction);
                            }else if(uri.equals("action/automation/setSwitch")){
                                SceneAction sceneAction = new SceneAction();
                                sceneAction.setUri("action/automation/setSwitch");
                                JSONObject singleActionParam = singleAction.getJSONObject("params");
                                // Status is recomputed from params: valid=true gives "1",
                                // valid=false gives "2", no "valid" and no "name" gives "2", and
                                // otherwise the server's status is kept. For example, params
                                // {name:"x"} with status "1" stays "1", while params {} becomes
                                // "2" whatever the server sent.
                                if(singleActionParam.containsKey("valid")){
                                    if(singleActionParam.getBoolean("valid")){
                                        status = "1";
                                    }else {
                                        status = "2";
                                    }
                                }else if(!singleActionParam.containsKey("name")){
                                    status = "2";
                                }
                                sceneAction.setStatus(status);
                                // Feeds the same two flags as the device branches, using the
                                // recomputed status.
                                if(status.equals("1")){
                                    isAllActionHsValid = true;
                                }else {
                                    isOneActionHsInvalid = true;
                                }

                                sceneAction.setIcon(singleActionParam.getString("icon"));
                                sceneAction.setColor(singleActionParam.getString("iconColor"));
                                sceneAction.setSceneId(singleActionParam.getString("automationRuleId"));
                                sceneAction.setSwtichType(singleActionParam.getInteger("switchStatus"));
                                sceneAction.setName(singleActionParam.getString("name"));

                                tcaActionList.add(sceneAction);
                            }
                        }
                    }
                    // The checks run in a fixed order and stop at the first match. With no "1"
                    // action, the view gets allActionInvalid. Otherwise, any non-"1" action gives
                    // sceneInvalid. For example, statuses "1" and "2" set both flags and end in
                    // sceneInvalid. getSceneInfoSuccess is always called first so the view can
                    // show what was loaded.
                    if(!isAllActionHsValid){
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.getSceneInfoSuccess();
                                view.allActionInvalid();
                            }
                        });
                        return;
                    }
                    if(isOneActionHsInvalid){
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.getSceneInfoSuccess();
                                view.sceneInvalid();
                            }
                        });
                        return;
                    }
                    // Even when every action is valid, a scene flagged not valid that has a
                    // non-empty catalogId is reported as invalid. A null or empty catalogId falls
                    // through to plain success.
                    if(!scene.valid && !TextUtils.isEmpty(scene.catalogId)){
                        ThreadTools.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.getSceneInfoSuccess();
                                view.sceneInvalid();
                            }
                        });
                        return;
                    }
                    // Success path: at least one action is valid, none is invalid, and the
                    // scene-level check passed.
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.getSceneInfoSuccess();
                        }
                    });
                }else{
                    // Reached when the code is not 200 or data is null. Unlike the success
                    // branches, it checks view for null before calling it.
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(view!=null){
                                view.getSceneInfoFail();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(Exception ex) {
                // A transport or exception failure is reported the same way as a non-200 response.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(view!=null){
                            view.getSceneInfoFail();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getDeviceTsl(String iotId) {
        // The view is called directly on the adapter's callback thread, without runOnUiThread.
        IntelligenceRepository.getInstance().getSceneThingAbilityWithTSL(iotId, 2,
                new IoTCallbackAdapter<ThingAbilityWithTslResponse>(Util.getApplication()) {
                    @Override
                    public void onFailureOverrideThis(Exception e) {
                        // Calling super first keeps the adapter's default failure handling before
                        // the view is notified.
                        super.onFailureOverrideThis(e);
                        view.getDeviceTslFail();
                    }

                    @Override
                    public void onResponse(ThingAbilityWithTslResponse thingAbilityWithTslResponse) {
                        view.getDeviceTslSuccess(thingAbilityWithTslResponse);
                    }
                });
    }

    @Override
    public void saveScene() {
        // saveAndcheck builds the request body and returns null when the scene cannot be saved; in
        // that case nothing is shown and no request is sent.
        IntelligenceInfo i = saveAndcheck();
        if(i == null){
            return;
        }
        // The loading indicator goes up only after validation passes, so a rejected save never
        // shows it.
        view.showLoading("");

        IntelligenceRepository.getInstance().updateScene(i, new IIntelligenceCallback() {
            @Override
            public void onSuccess(final ResponseModel responseModel) {
                // Only code 200 counts as success. Any other code passes the server's localizedMsg
                // to the view.
                if(responseModel.code == 200){
                    ALog.d(TAG, "更新场景成功");
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(view!=null){
                                view.upDataSceneSuccess();
                            }
                        }
                    });
                }else{
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(view!=null){
                                view.upDataSceneFail(responseModel.localizedMsg);
                            }
                        }
                    });
                    ALog.d(TAG, "更新场景失败");
                }
            }

            @Override
            public void onFail(Exception ex) {
                // The view receives null here, so upDataSceneFail has to accept a missing message.
                ALog.d(TAG, "更新场景失败");
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(view!=null){
                            view.upDataSceneFail(null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void delScene() {
        // Deletes by the id of the scene given to setScene, so setScene must be called first.
        IntelligenceRepository.getInstance().deleteScene(scene.id, new IIntelligenceCallback() {
            @Override
            public void onSuccess(final ResponseModel responseModel) {
                if(responseModel.code == 200){
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(view!=null){
                                view.delSceneSuccess();
                            }
                        }
                    });
                }else{
                    ThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(view!=null){
                                // The delete failure passes responseModel.message, while saveScene
                                // passes localizedMsg.
                                view.delSceneFail(responseModel.message);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(Exception ex) {
                // An exception in the delete call reaches the view as delSceneFail with a null
                // message.
                ThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(view!=null){
                            view.delSceneFail(null);
                        }
                    }
                });
            }
        });
    }
}
