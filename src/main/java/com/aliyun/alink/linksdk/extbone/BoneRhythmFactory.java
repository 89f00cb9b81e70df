package com.aliyun.alink.linksdk.extbone;

import android.content.Context;

import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneMethodSpec;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceFactory;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneServiceMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers the "BoneRhythm" service. It creates the instance, lists the callable methods, and
 * reports the mode, SDK name and version. Every service-name check ignores case, so "bonerhythm"
 * matches too.
 */
public final class BoneRhythmFactory implements BoneServiceFactory {

    /**
     * Returns null for any name other than "BoneRhythm", so callers must handle a missing
     * instance.
     */
    @Override
    public BoneService generateInstance(Context context, String serviceName) {
        BoneService instance = null;

        if ("BoneRhythm".equalsIgnoreCase(serviceName)) {
            instance = new BoneRhythm$$_Proxy();
        }

        return instance;
    }

    /**
     * Builds a new list on each call, with one spec per exposed method. An unknown service name
     * gives an empty list, never null.
     */
    @Override
    public List<BoneMethodSpec> getMethods(String serviceName) {
        List<BoneMethodSpec> list = new ArrayList<>();

        //region BoneRhythm
        if ("BoneRhythm".equalsIgnoreCase(serviceName)) {

            //region public void subscribeAll(JSContext context, JSONObject args, BoneCallback boneCallback)
            {
                // construct your bone method
                BoneMethodSpec method = new BoneMethodSpec();
                method.name = "subscribeAll";

                // The list is wrapped in an ArrayList so it can grow. Arrays.asList alone returns
                // a fixed-size view.
                List<Class <?>> paramTypes = new ArrayList<Class<?>>(Arrays.asList(
                             JSContext.class, JSONObject.class, BoneCallback.class));

                // Every method here takes the same three parameter types in the same order:
                // JSContext, JSONObject, BoneCallback. A new block should keep that order so the
                // spec matches the signature in its region heading.
                method.parameterTypes = paramTypes;

                // add bone method into list
                list.add(method);
            }
            //endregion

            //region public void unsubscribeAll(JSContext context, JSONObject args, BoneCallback boneCallback)
            {
                // construct your bone method
                BoneMethodSpec method = new BoneMethodSpec();
                method.name = "unsubscribeAll";

                List<Class <?>> paramTypes = new ArrayList<Class<?>>(Arrays.asList(
                        JSContext.class, JSONObject.class, BoneCallback.class));

                method.parameterTypes = paramTypes;

                // add bone method into list
                list.add(method);
            }
            //endregion

            //region public void getRhythmState(JSContext context, JSONObject args, BoneCallback boneCallback)
            {
                // construct your bone method
                BoneMethodSpec method = new BoneMethodSpec();
                method.name = "getRhythmState";

                List<Class <?>> paramTypes = new ArrayList<Class<?>>(Arrays.asList(
                        JSContext.class, JSONObject.class, BoneCallback.class));

                method.parameterTypes = paramTypes;

                // add bone method into list
                list.add(method);
            }
            //endregion

            //region public void requestAudioAuthorization(JSContext context, JSONObject args, BoneCallback boneCallback)
            {
                // construct your bone method
                BoneMethodSpec method = new BoneMethodSpec();
                method.name = "requestAudioAuthorization";

                List<Class <?>> paramTypes = new ArrayList<Class<?>>(Arrays.asList(
                        JSContext.class, JSONObject.class, BoneCallback.class));

                method.parameterTypes = paramTypes;

                // add bone method into list
                list.add(method);
            }
            //endregion

            //region public void toRouterSetting(JSContext context, JSONObject args, BoneCallback boneCallback)
            {
                // construct your bone method
                BoneMethodSpec method = new BoneMethodSpec();
                method.name = "toRouterSetting";

                List<Class <?>> paramTypes = new ArrayList<Class<?>>(Arrays.asList(
                        JSContext.class, JSONObject.class, BoneCallback.class));

                method.parameterTypes = paramTypes;

                // add bone method into list
                list.add(method);
            }
            //endregion

            //region public void start(JSContext context, JSONObject args, BoneCallback boneCallback)
            {
                // construct your bone method
                BoneMethodSpec method = new BoneMethodSpec();
                method.name = "start";

                List<Class <?>> paramTypes = new ArrayList<Class<?>>(Arrays.asList(
                        JSContext.class, JSONObject.class, BoneCallback.class));

                method.parameterTypes = paramTypes;

                // add bone method into list
                list.add(method);
            }
            //endregion

            //region public void stop(JSContext context, JSONObject args, BoneCallback boneCallback)
            {
                // construct your bone method
                BoneMethodSpec method = new BoneMethodSpec();
                method.name = "stop";

                List<Class <?>> paramTypes = new ArrayList<Class<?>>(Arrays.asList(
                        JSContext.class, JSONObject.class, BoneCallback.class));

                method.parameterTypes = paramTypes;

                // add bone method into list
                list.add(method);
            }
            //endregion

            //region public void setSignleColorStyle(JSContext context, JSONObject args, BoneCallback boneCallback)
            {
                // construct your bone method
                BoneMethodSpec method = new BoneMethodSpec();
                // The name is kept exactly as the region heading spells it. Renaming it here alone
                // would make the spec differ from the method in the heading.
                method.name = "setSignleColorStyle";

                List<Class <?>> paramTypes = new ArrayList<Class<?>>(Arrays.asList(
                        JSContext.class, JSONObject.class, BoneCallback.class));

                method.parameterTypes = paramTypes;

                // add bone method into list
                list.add(method);
            }
            //endregion

            //region public void setMultipleColorStyle(JSContext context, JSONObject args, BoneCallback boneCallback)
            {
                // construct your bone method
                BoneMethodSpec method = new BoneMethodSpec();
                method.name = "setMultipleColorStyle";

                List<Class <?>> paramTypes = new ArrayList<Class<?>>(Arrays.asList(
                        JSContext.class, JSONObject.class, BoneCallback.class));

                method.parameterTypes = paramTypes;

                // add bone method into list
                list.add(method);
            }
            //endregion

            //region public void setShiningSwitch(JSContext context, JSONObject args, BoneCallback boneCallback)
            {
                // construct your bone method
                BoneMethodSpec method = new BoneMethodSpec();
                method.name = "setShiningSwitch";

                List<Class <?>> paramTypes = new ArrayList<Class<?>>(Arrays.asList(
                        JSContext.class, JSONObject.class, BoneCallback.class));

                method.parameterTypes = paramTypes;

                // add bone method into list
                list.add(method);
            }
            //endregion

            //region public void setControlStrategy(JSContext context, JSONObject args, BoneCallback boneCallback)
            {
                // construct your bone method
                BoneMethodSpec method = new BoneMethodSpec();
                method.name = "setControlStrategy";

                List<Class <?>> paramTypes = new ArrayList<Class<?>>(Arrays.asList(
                        JSContext.class, JSONObject.class, BoneCallback.class));

                method.parameterTypes = paramTypes;

                // add bone method into list
                list.add(method);
            }
            //endregion

            //region public void setAlgorithmStrategy(JSContext context, JSONObject args, BoneCallback boneCallback)
            {
                // construct your bone method
                BoneMethodSpec method = new BoneMethodSpec();
                method.name = "setAlgorithmStrategy";

                List<Class <?>> paramTypes = new ArrayList<Class<?>>(Arrays.asList(
                        JSContext.class, JSONObject.class, BoneCallback.class));

                method.parameterTypes = paramTypes;

                // add bone method into list
                list.add(method);
            }
            //endregion

        }
        //endregion


        return list;
    }

    /**
     * The mode is DEFAULT for every name, known or unknown. The branch only marks where
     * "BoneRhythm" would get a different mode.
     */
    @Override
    public BoneServiceMode getMode(String serviceName) {
        BoneServiceMode mode = BoneServiceMode.DEFAULT;

        if ("BoneRhythm".equalsIgnoreCase(serviceName)) {

            mode = BoneServiceMode.DEFAULT;
        }

        return mode;
    }

    /**
     * Arrays.asList returns a fixed-size list, so callers cannot add or remove names. This entry
     * must match the name checked in generateInstance, getMethods and getMode.
     */
    @Override
    public List<String> getServiceNameList() {
        // put your service name here
        return  Arrays.asList("BoneRhythm");
    }

    @Override
    public String getSDKName() {
        return "BoneRhythmSDK";
    }

    /**
     * This is reported as the SDK version string and is independent of the API version used in
     * Utils.
     */
    @Override
    public String getSDKVersion() {
        return "0.0.1";
    }
}
