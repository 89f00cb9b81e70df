/*
 * Wraps a MeshScenesBoneManager and routes bridge calls to it by method name. The constructor
 * creates the wrapped service. onInitialize first resets the isBoneInit flag declared on
 * BaseBoneService through reflection, then gives the context to the service. onCall matches names
 * case-insensitively and passes the first JSON argument to methods that take one, and onDestroy
 * simply forwards.
 */
package com.aliyun.iot.meshscene.bone;

import android.content.Context;

import com.aliyun.iot.aep.sdk.bridge.base.BaseBoneService;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;

import java.lang.reflect.Field;

import org.json.JSONArray;

public final class MeshScenesBoneManager$$_Proxy implements BoneService {

    public MeshScenesBoneManager boneService;


    public MeshScenesBoneManager$$_Proxy() {
        this.boneService = new MeshScenesBoneManager();
    }


    @Override
    public void onInitialize(Context context) {
        this.setBoneInit(boneService.getClass());
        this.boneService.onInitialize(context);
    }

    /**
     * Climbs the superclass chain until it reaches BaseBoneService, because getDeclaredField finds
     * only fields declared on that exact class. Running past Object yields null and stops with no
     * change, and reflection errors are printed and ignored.
     */
    private final void setBoneInit(Class clazz) {
        if (clazz == null) {
            return;
        }

        if (clazz == BaseBoneService.class) {
            try {
                Field field = clazz.getDeclaredField("isBoneInit");
                field.setAccessible(true);
                field.set(this.boneService, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.setBoneInit(clazz.getSuperclass());
        }
    }

    @Override
    public boolean onCall(JSContext jsContext, BoneCall call, BoneCallback callback) {

        JSONArray args = call.args;

        // executeScene
        if ("executeScene".equalsIgnoreCase(call.methodName)) {

            // optJSONObject yields null when the first argument is missing or not an object; each
            // target method checks for null before using it.
            this.boneService.executeScene(jsContext, args.optJSONObject(0), callback);
            return true;
        }
        // subscribeMeshSceneMessage
        if ("subscribeMeshSceneMessage".equalsIgnoreCase(call.methodName)) {

            this.boneService.subscribeMeshSceneMessage(jsContext, callback);
            return true;
        }
        // unSubscribeMeshSceneMessage
        if ("unSubscribeMeshSceneMessage".equalsIgnoreCase(call.methodName)) {

            this.boneService.unSubscribeMeshSceneMessage(jsContext, callback);
            return true;
        }
        // meshSceneEdit
        if ("meshSceneEdit".equalsIgnoreCase(call.methodName)) {

            this.boneService.meshSceneEdit(jsContext, args.optJSONObject(0), callback);
            return true;
        }
        // panelSceneSave
        if ("panelSceneSave".equalsIgnoreCase(call.methodName)) {

            this.boneService.panelSceneSave(jsContext, args.optJSONObject(0), callback);
            return true;
        }
        // Any other name, including a null one since equalsIgnoreCase(null) is false, returns
        // false without touching the service.
        return false;
    }

    @Override
    public void onDestroy() {
        this.boneService.onDestroy();
    }
}
