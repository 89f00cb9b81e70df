/*
 * Adapts a BoneThing to the bridge's BoneService interface. onCall compares the incoming method
 * name, ignoring case, against a fixed set of names and forwards the call's first argument, the
 * callback and, for some methods, the JS context to the matching BoneThing method. onInitialize
 * first clears the isBoneInit flag on BaseBoneService through reflection, then passes the Android
 * context on. onDestroy passes teardown on. One wrapped instance is created with the proxy and
 * receives every call.
 */
package com.aliyun.alink.linksdk.tmp.extbone;

import android.content.Context;

import com.aliyun.iot.aep.sdk.bridge.base.BaseBoneService;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;

import java.lang.reflect.Field;

import org.json.JSONArray;

public final class BoneThing$$_Proxy implements BoneService {
    /**
     * The single BoneThing instance that every call and lifecycle event is forwarded to; it lives
     * as long as the proxy.
     */
    public BoneThing boneService = new BoneThing();

    /**
     * Walks up the class chain from cls until it reaches BaseBoneService, then writes FALSE into
     * that class's isBoneInit field on boneService, so the wrapped type may sit at any depth below
     * the base. If the chain ends in null without meeting BaseBoneService, nothing is written.
     * Reflection errors are printed and swallowed.
     */
    private final void setBoneInit(Class cls) {
        if (cls == null) {
            return;
        }
        if (cls == BaseBoneService.class) {
            try {
                // getDeclaredField only finds fields declared on that exact class, which is why
                // the lookup waits until cls is BaseBoneService itself instead of trying it on the
                // subclass.
                Field field = cls.getDeclaredField("isBoneInit");
                field.setAccessible(true);
                field.set(this.boneService, Boolean.FALSE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            setBoneInit(cls.getSuperclass());
        }
    }

    @Override
    public boolean onCall(JSContext jsBridge, BoneCall boneCall, BoneCallback boneCallback) {
        // optJSONObject(0) yields null when the first argument is missing or is not an object, so
        // the target methods can receive null params.
        JSONArray args = boneCall.args;
        // Returning true tells the bridge the call was handled; because of equalsIgnoreCase,
        // "GETPROPS" dispatches the same as "getProps".
        if ("getProps".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.getProps(args.optJSONObject(0), boneCallback);
            return true;
        }
        if ("getStatus".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.getStatus(args.optJSONObject(0), boneCallback);
            return true;
        }
        if ("getEvents".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.getEvents(args.optJSONObject(0), boneCallback);
            return true;
        }
        if ("setProps".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.setProps(args.optJSONObject(0), boneCallback);
            return true;
        }
        if ("setPropertyAlias".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.setPropertyAlias(args.optJSONObject(0), boneCallback);
            return true;
        }
        if ("callService".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.callService(args.optJSONObject(0), boneCallback);
            return true;
        }

        // The subscribe pair also receives the JS context, which BoneThing records or removes as a
        // target for pushed device events.
        if ("subscribeAll".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.subscribeAll(jsBridge, args.optJSONObject(0), boneCallback);
            return true;
        }
        if ("unsubscribeAll".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.unsubscribeAll(jsBridge, args.optJSONObject(0), boneCallback);
            return true;
        }

        if ("getLocalConnectionState".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.getLocalConnectionState(args.optJSONObject(0), boneCallback);
            return true;
        }

        if ("startLocalConnect".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.startLocalConnect(args.optJSONObject(0), boneCallback);
            return true;
        }

        if ("stopLocalConnect".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.stopLocalConnect(args.optJSONObject(0), boneCallback);
            return true;
        }

        if ("getTsl".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.getTsl(args.optJSONObject(0), boneCallback);
            return true;
        }

        if ("getDetailInfo".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.getDetailInfo(args.optJSONObject(0), boneCallback);
            return true;
        }

        if ("getWifiStatus".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.getWifiStatus(args.optJSONObject(0), boneCallback);
            return true;
        }

        if ("getDeviceNetTypesSupported".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.getDeviceNetTypesSupported(args.optJSONObject(0), boneCallback);
            return true;
        }

        if ("reset".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.reset(args.optJSONObject(0), boneCallback);
            return true;
        }

        // The permission methods take the JS context because they need its current Activity.
        if ("checkPermission".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.checkPermission(jsBridge, args.optJSONObject(0), boneCallback);
            return true;
        }

        if ("requestPermission".equalsIgnoreCase(boneCall.methodName)) {
            // requestPermission is the only method here whose first argument is read as a string;
            // optString(0) gives an empty string when it is absent, which BoneThing rejects as an
            // invalid type.
            this.boneService.requestPermission(jsBridge, args.optString(0), boneCallback);
            return true;
        }

        if ("startListenPermissionChange".equalsIgnoreCase(boneCall.methodName)) {
            this.boneService.startListenPermissionChange(jsBridge, args.optJSONObject(0), boneCallback);
            return true;
        }

        if ("stopListenPermissionChange".equalsIgnoreCase(boneCall.methodName)) {
            // This method takes no params object, only the context and the callback.
            this.boneService.stopListenPermissionChange(jsBridge, boneCallback);
            return true;
        }

        // Any other name falls through to false, so the bridge can treat the call as not handled
        // by this service.
        return false;
    }

    @Override
    public void onDestroy() {
        this.boneService.onDestroy();
    }

    @Override
    public void onInitialize(Context context) {
        // The flag is reset before onInitialize is forwarded, so it is already false when
        // BoneThing.onInitialize calls super.onInitialize.
        setBoneInit(boneService.getClass());
        this.boneService.onInitialize(context);
    }
}
