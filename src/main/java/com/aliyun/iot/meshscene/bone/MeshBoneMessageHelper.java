package com.aliyun.iot.meshscene.bone;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Between the mesh scene pages and the device panel (JS) that opened them: the panel subscribes, and
 * hears when a scene of its switch was saved or changed; it runs a scene on the switch through here.
 */
public class MeshBoneMessageHelper {
    public static final String TAG = "MeshBoneMessageHelper";
    public static final String EVENT_SCENE_UPDATE = "meshSceneUpdate";
    public static final String EVENT_SAVE_SUCCESS = "meshSceneSaveSuccess";

    private static final MeshBoneMessageHelper HELPER = new MeshBoneMessageHelper();

    public WeakReference<JSContext> subscriber;

    public static MeshBoneMessageHelper getHelper() {
        return HELPER;
    }

    public synchronized void subscribeMeshSceneMessage(JSContext jsContext) {
        subscriber = jsContext == null ? null : new WeakReference<>(jsContext);
    }

    public synchronized void unSubscribeMeshSceneMessage() {
        subscriber = null;
    }

    /**
     * The switch key (switchNumber) of the device (identify) now runs the scene (sceneNumber, sceneId,
     * sceneName); an empty identify and -1 when no key of the panel's switch is concerned.
     */
    public void sendSceneUpdateMessage(String identify, int sceneNumber, int switchNumber, String sceneId, String sceneName) {
        JSONObject params = new JSONObject();
        try {
            params.put("identify", identify);
            params.put("sceneNumber", sceneNumber);
            params.put("switchNumber", switchNumber);
            params.put("sceneId", sceneId);
            params.put("sceneName", sceneName);
        } catch (JSONException e) {
            ALog.e(TAG, "sendSceneUpdateMessage " + e);
        }
        emit(EVENT_SCENE_UPDATE, params);
    }

    /**
     * The scene was sent to the switch and saved.
     */
    public void sendSaveSuccess() {
        emit(EVENT_SAVE_SUCCESS, new JSONObject());
    }

    private void emit(final String eventName, final JSONObject params) {
        final JSContext jsContext;
        synchronized (this) {
            jsContext = subscriber == null ? null : subscriber.get();
        }
        if (jsContext == null) {
            ALog.d(TAG, "no subscriber for " + eventName);
            return;
        }
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                jsContext.emitter(eventName, params);
            }
        });
    }

    /**
     * Runs a scene on the switch: the call the panel gives ({"iotId", "identifier", "args"}) goes to the
     * device as a service call; the panel hears the device's answer.
     */
    public void executeScene(JSContext jsContext, final JSONObject params, final BoneCallback callback) {
        String iotId = params.optString("iotId", params.optString("identify", ""));
        if (iotId.isEmpty() || params.optString("identifier", "").isEmpty()) {
            if (callback != null) {
                callback.failed("-1", "iotId and identifier are needed", "");
            }
            return;
        }
        JSONObject call = new JSONObject();
        try {
            call.put("iotId", iotId);
            call.put("identifier", params.optString("identifier"));
            call.put("args", params.has("args") ? params.opt("args") : new JSONObject());
        } catch (JSONException e) {
            ALog.e(TAG, "executeScene " + e);
        }
        new PanelDevice(iotId).invokeService(call.toString(), new IPanelCallback() {
            @Override
            public void onComplete(final boolean isSuccess, final Object data) {
                if (callback == null) {
                    return;
                }
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            callback.success();
                        } else {
                            callback.failed(String.valueOf(-1), String.valueOf(data), "");
                        }
                    }
                });
            }
        });
    }
}
