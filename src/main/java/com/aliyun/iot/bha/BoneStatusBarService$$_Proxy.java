/*
 * Adapts a BoneStatusBarService to the BoneService bridge interface. onCall dispatches
 * currentHeight, setBarStyle, setBackgroundColor and setTranslucent by method name and returns
 * false for any other name. onInitialize first resets the isBoneInit field declared on
 * BaseBoneService through reflection, then forwards to the service. onDestroy is forwarded
 * unchanged.
 */
package com.aliyun.iot.bha;

import android.content.Context;

import com.aliyun.iot.aep.sdk.bridge.base.BaseBoneService;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;

import java.lang.reflect.Field;

import org.json.JSONArray;

public final class BoneStatusBarService$$_Proxy implements BoneService{
    public BoneStatusBarService boneService;
    public BoneStatusBarService$$_Proxy(){
        boneService  = new BoneStatusBarService();
    }
    /**
     * Walks up from the given class to BaseBoneService and writes false into its declared
     * isBoneInit field on the wrapped service. It stops silently at null if that class is never
     * reached, and reflection failures are only printed.
     */
    private final void setBoneInit(Class c){
        if(null ==  c){
            return;
        }else if(c == BaseBoneService.class){
            try{
                Field field = c.getDeclaredField("isBoneInit");
                field.setAccessible(true);
                field.set(boneService, false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            setBoneInit(c.getSuperclass());
        }
    }
    @Override public boolean onCall(JSContext context,BoneCall call,BoneCallback callback){
        // Names compare case-insensitively, and currentHeight reads no arguments. The org.json opt
        // getters substitute defaults for a missing or unconvertible argument: an empty string for
        // setBarStyle, 0 for setBackgroundColor and false for setTranslucent. So setTranslucent
        // called with no arguments passes false.
        JSONArray args = call.args;
        if("currentHeight".equalsIgnoreCase(call.methodName)){
            boneService.currentHeight(context,callback);
            return true;
        }
        if("setBarStyle".equalsIgnoreCase(call.methodName)){
            boneService.setBarStyle(context,args.optString(0),callback);
            return true;
        }
        if("setBackgroundColor".equalsIgnoreCase(call.methodName)){
            boneService.setBackgroundColor(context,args.optInt(0),callback);
            return true;
        }
        if("setTranslucent".equalsIgnoreCase(call.methodName)){
            boneService.setTranslucent(context,args.optBoolean(0),callback);
            return true;
        }
        return false;
    }
    @Override public void onInitialize(Context ctx) {
        // Resetting isBoneInit has to happen before the service's onInitialize runs.
        setBoneInit(boneService.getClass());
        boneService.onInitialize(ctx);
    }
    @Override public void onDestroy() {
        boneService.onDestroy();
    }
}
