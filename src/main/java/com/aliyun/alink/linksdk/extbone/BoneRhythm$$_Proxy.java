/*
 * Wraps one BoneRhythm instance and routes JS bridge calls to it by method name. onInitialize
 * first clears the inherited isBoneInit flag by reflection, climbing superclasses until it reaches
 * BaseBoneService, and then forwards initialization. onCall matches the call's method name
 * case-insensitively against a fixed list and passes the first argument as a JSON object, together
 * with the callback. onDestroy forwards teardown.
 */
package com.aliyun.alink.linksdk.extbone;

import android.content.Context;

import com.aliyun.iot.aep.sdk.bridge.base.BaseBoneService;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;

import java.lang.reflect.Field;

import org.json.JSONArray;

public final class BoneRhythm$$_Proxy implements BoneService {
  public BoneRhythm boneService = new BoneRhythm();

  @Override
  public void onInitialize(Context context) {
    // The reset runs before boneService.onInitialize, so the flag is already false when the
    // wrapped service initializes.
    setBoneInit(boneService.getClass());
    boneService.onInitialize(context);
  }

  // Resets BaseBoneService.isBoneInit on the wrapped service via reflection
  private final void setBoneInit(Class clazz) {
    // Null is reached only after climbing past Object without meeting BaseBoneService; in that
    // case nothing is changed.
    if (clazz == null) {
      return;
    }
    // The field is looked up only on BaseBoneService itself, because getDeclaredField does not see
    // inherited fields.
    if (clazz == BaseBoneService.class) {
      try {
        Field field = clazz.getDeclaredField("isBoneInit");
        field.setAccessible(true);
        field.set(boneService, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // For BoneRhythm this is one step: BoneRhythm, then BaseBoneService.
      setBoneInit(clazz.getSuperclass());
    }
  }

  @Override
  public boolean onCall(JSContext ctx, BoneCall call, BoneCallback callback) {
    // optJSONObject(0) yields null when index 0 holds no JSON object, and every target method then
    // receives that null.
    JSONArray args = call.args;
    // equalsIgnoreCase means "SubscribeAll" or "SUBSCRIBEALL" reach the same handler.
    if ("subscribeAll".equalsIgnoreCase(call.methodName)) {
      boneService.subscribeAll(ctx, args.optJSONObject(0), callback);
      return true;
    }
    if ("unsubscribeAll".equalsIgnoreCase(call.methodName)) {
      boneService.unsubscribeAll(ctx, args.optJSONObject(0), callback);
      return true;
    }
    if ("getRhythmState".equalsIgnoreCase(call.methodName)) {
      boneService.getRhythmState(ctx, args.optJSONObject(0), callback);
      return true;
    }
    if ("requestAudioAuthorization".equalsIgnoreCase(call.methodName)) {
      boneService.requestAudioAuthorization(ctx, args.optJSONObject(0), callback);
      return true;
    }
    if ("toRouterSetting".equalsIgnoreCase(call.methodName)) {
      boneService.toRouterSetting(ctx, args.optJSONObject(0), callback);
      return true;
    }
    if ("start".equalsIgnoreCase(call.methodName)) {
      boneService.start(ctx, args.optJSONObject(0), callback);
      return true;
    }
    if ("stop".equalsIgnoreCase(call.methodName)) {
      boneService.stop(ctx, args.optJSONObject(0), callback);
      return true;
    }
    if ("setSignleColorStyle".equalsIgnoreCase(call.methodName)) {
      boneService.setSignleColorStyle(ctx, args.optJSONObject(0), callback);
      return true;
    }
    if ("setMultipleColorStyle".equalsIgnoreCase(call.methodName)) {
      boneService.setMultipleColorStyle(ctx, args.optJSONObject(0), callback);
      return true;
    }
    if ("setShiningSwitch".equalsIgnoreCase(call.methodName)) {
      boneService.setShiningSwitch(ctx, args.optJSONObject(0), callback);
      return true;
    }
    if ("setControlStrategy".equalsIgnoreCase(call.methodName)) {
      boneService.setControlStrategy(ctx, args.optJSONObject(0), callback);
      return true;
    }
    if ("setAlgorithmStrategy".equalsIgnoreCase(call.methodName)) {
      boneService.setAlgorithmStrategy(ctx, args.optJSONObject(0), callback);
      return true;
    }
    // False reports an unknown method name to the bridge.
    return false;
  }

  @Override
  public void onDestroy() {
    boneService.onDestroy();
  }
}
