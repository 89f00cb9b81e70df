/*
 * Adapts a BoneEventService to the BoneService bridge interface. The constructor creates the
 * wrapped service, and onCall routes a bridge call to subscribe, unsubscribe or post by its method
 * name. Initialization and destruction are forwarded. Before forwarding onInitialize, the
 * isBoneInit field declared on BaseBoneService is reset to false through reflection.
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

public final class BoneEventService$$_Proxy implements BoneService{
    public BoneEventService boneService;
    public BoneEventService$$_Proxy(){
        boneService  = new BoneEventService();
    }
    /**
     * Climbs the superclass chain from the given class until it reaches BaseBoneService, then sets
     * that class's declared isBoneInit field to false on the wrapped instance. If BaseBoneService
     * never appears, recursion ends when getSuperclass returns null. Reflection errors are printed
     * and swallowed.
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
        // Method names match case-insensitively, and arguments are positional. A missing first
        // argument becomes an empty string, and a missing or non-object second argument becomes
        // null. Any other name returns false.
        JSONArray args = call.args;
        if("subscribe".equalsIgnoreCase(call.methodName)){
            boneService.subscribe(context,args.optString(0),args.optJSONObject(1),callback);
            return true;
        }
        if("unsubscribe".equalsIgnoreCase(call.methodName)){
            boneService.unsubscribe(context,args.optString(0),args.optJSONObject(1),callback);
            return true;
        }
        if("post".equalsIgnoreCase(call.methodName)){
            boneService.post(context,args.optString(0),args.optJSONObject(1),callback);
            return true;
        }
        return false;
    }
    @Override public void onInitialize(Context ctx) {
        // The flag reset must come before the service's own onInitialize, which then runs with
        // isBoneInit false.
        setBoneInit(boneService.getClass());
        boneService.onInitialize(ctx);
    }
    @Override public void onDestroy() {
        boneService.onDestroy();
    }
}
