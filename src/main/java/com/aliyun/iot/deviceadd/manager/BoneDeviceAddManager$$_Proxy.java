/*
 * Routes bridge calls from the JavaScript side to one BoneDeviceAddManager created with the proxy.
 * It matches the call's method name case-insensitively against five names and passes along the JS
 * context, the first argument as a JSON object, and the callback. onCall returns true when a name
 * matched and false otherwise, so an unmatched call is reported as not handled. onInitialize first
 * clears the inherited isBoneInit flag on that manager through reflection and then forwards the
 * context, while onDestroy forwards directly.
 */
package com.aliyun.iot.deviceadd.manager;

import android.content.Context;

import com.aliyun.iot.aep.sdk.bridge.base.BaseBoneService;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;

import java.lang.reflect.Field;

import org.json.JSONArray;

public final class BoneDeviceAddManager$$_Proxy implements BoneService {
    public BoneDeviceAddManager boneService;

    public BoneDeviceAddManager$$_Proxy() {
        boneService = new BoneDeviceAddManager();
    }

    @Override
    public boolean onCall(JSContext jsContext, BoneCall call, BoneCallback callback) {

        // optJSONObject(0) below yields null when the array has no first element or that element
        // isn't a JSON object, so each handler then receives null instead of the lookup throwing
        // here.
        JSONArray args = call.args;

        if ("BoneWIFISetting".equalsIgnoreCase(call.methodName)) {
            boneService.BoneWIFISetting(jsContext, args.optJSONObject(0), callback);
            return true;
        }

        if ("BoneUploadLogcat".equalsIgnoreCase(call.methodName)) {
            boneService.BoneUploadLogcat(jsContext, args.optJSONObject(0), callback);
            return true;
        }

        if ("BoneShowUserPraiseGuide".equalsIgnoreCase(call.methodName)) {
            boneService.BoneShowUserPraiseGuide(jsContext, args.optJSONObject(0), callback);
            return true;
        }

        if ("BoneNativeShowUserPraiseGuideRecord".equalsIgnoreCase(call.methodName)) {
            boneService.BoneNativeShowUserPraiseGuideRecord(jsContext, args.optJSONObject(0), callback);
            return true;
        }

        if ("requestPermissions".equalsIgnoreCase(call.methodName)) {
            boneService.requestPermissions(jsContext, args.optJSONObject(0), callback);
            return true;
        }


        return false;
    }

    @Override
    public void onDestroy() {
        boneService.onDestroy();
    }

    @Override
    public void onInitialize(Context context) {
        // The reset runs before the manager's own onInitialize, so the flag is already false when
        // that call starts.
        setBoneInit(boneService.getClass());
        boneService.onInitialize(context);
    }

    // Walks up the class hierarchy and resets BaseBoneService.isBoneInit via reflection
    private void setBoneInit(Class clazz) {
        // Reached after passing Object without meeting BaseBoneService, which ends the recursion;
        // reflection errors further down are printed and ignored.
        if (clazz == null) {
            return;
        }
        if (clazz == BaseBoneService.class) {
            try {
                Field field = clazz.getDeclaredField("isBoneInit");
                field.setAccessible(true);
                field.set(boneService, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setBoneInit(clazz.getSuperclass());
        }
    }
}
