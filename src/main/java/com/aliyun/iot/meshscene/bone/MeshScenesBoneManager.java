/*
 * Exposes mesh-scene actions to a script bridge. meshSceneEdit and panelSceneSave move to the main
 * thread and check for a current activity and a JSON payload. One then opens the mesh scenes page
 * directly, the other shows an activation dialog whose click opens the scene-send page, and both
 * pass the whole payload as a JSON string in a Bundle. Subscribe, unsubscribe and execute delegate
 * to the MeshBoneMessageHelper singleton.
 */
package com.aliyun.iot.meshscene.bone;

import android.os.Bundle;
import android.view.View;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.bridge.base.BaseBoneService;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneFactory;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneMethod;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.BoneService;
import com.aliyun.iot.aep.sdk.jsbridge.annotation.ServiceMode;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;

import org.json.JSONObject;

@BoneService(group = "MeshScenesBoneManagerFactory", name = "MeshScenesBoneManager", mode = ServiceMode.SINGLE_INSTANCE)
@BoneFactory(name = "MeshScenesBoneManagerFactory", sdkName = "MeshScenesBoneSDK")
public class MeshScenesBoneManager extends BaseBoneService {

    @BoneMethod
    public void meshSceneEdit(final JSContext jsContext, final JSONObject jsonObject, BoneCallback callback) {
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // These checks run inside the posted Runnable, so they look at the activity that
                // is current when it runs, not when the bridge called.
                if (jsContext == null || jsContext.getCurrentActivity() == null) {
                    return;
                }
                if (jsonObject == null) {
                    return;
                }
                ALog.d("MeshScenesManager", "pre start scenes edit");
                String deviceId = jsonObject.optString("identify");
                int sceneNumber = jsonObject.optInt("sceneNumber");
                int switchNumber = jsonObject.optInt("switchNumber");
                String sightId = jsonObject.optString("sightId");
                Bundle bundle = new Bundle();
                // The target page receives the entire payload as one JSON string under the key
                // data.
                bundle.putString("data", jsonObject.toString());
                ALog.d("MeshScenesManager", "open mesh_scenes data:" + jsonObject.toString());
                Router.getInstance().toUrl(jsContext.getCurrentActivity(), "ilop://mesh_scenes", bundle);
            }
        });
    }

    @BoneMethod
    public void panelSceneSave(final JSContext jsContext, final JSONObject jsonObject, BoneCallback callback) {
        ALog.i("MeshScenesManager", "panelSceneSave");
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The try block stops an exception from dialog creation from escaping the
                // main-thread Runnable, and the exception is printed instead.
                try {
                    if (jsContext == null || jsContext.getCurrentActivity() == null) {
                        return;
                    }
                    if (jsonObject == null) {
                        return;
                    }
                    showJiHuoDialog(jsContext, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示Dialog 并给出编辑
     */
    private void showJiHuoDialog(final JSContext jsContext, final JSONObject jsonObject) {
        if (jsContext == null || jsonObject == null) {
            return;
        }
        // The dialog is built on the current activity, and the scene-send page opens with the same
        // payload only when its click listener fires.
        ManyKeySwitchActiveDialog dialog = new ManyKeySwitchActiveDialog(jsContext.getCurrentActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMeshSceneSend(jsContext, jsonObject);
            }
        });
        dialog.show();
    }

    @BoneMethod
    public void subscribeMeshSceneMessage(final JSContext jsContext, final BoneCallback callback) {
        ALog.d("MeshScenesManager", "subscribeMeshSceneMessage");
        // The helper subscription is made on the calling thread before success is posted, so the
        // callback reports only after subscribe has returned.
        MeshBoneMessageHelper.getHelper().subscribeMeshSceneMessage(jsContext);
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A null callback only skips the report, and the subscription made above still
                // stands.
                if (callback != null) {
                    callback.success();
                }
            }
        });
    }

    @BoneMethod
    public void unSubscribeMeshSceneMessage(final JSContext jsContext, final BoneCallback callback) {
        ALog.d("MeshScenesManager", "unSubscribeMeshSceneMessage");
        // The unsubscribe runs synchronously, and success is then queued on the main thread just
        // as in subscribe.
        MeshBoneMessageHelper.getHelper().unSubscribeMeshSceneMessage();
        ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.success();
                }
            }
        });
    }

    @BoneMethod
    public void executeScene(final JSContext jsContext, final JSONObject params, final BoneCallback callback) {
        // Only a non-null params reaches the helper, which receives the callback along with the
        // context.
        if (params != null) {
            ALog.d("MeshScenesManager", "executeScene");
            MeshBoneMessageHelper.getHelper().executeScene(jsContext, params, callback);
        }
    }

    /**
     * 打开 mesh 场景发送页面
     */
    private void openMeshSceneSend(JSContext jsContext, JSONObject jsonObject) {
        if (jsContext == null || jsonObject == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The send page gets the payload under the same data key that meshSceneEdit uses for the
        // scenes page.
        bundle.putString("data", jsonObject.toString());
        ALog.d("MeshScenesManager", "open mesh_scnes_send_ing data:" + jsonObject.toString());
        Router.getInstance().toUrl(jsContext.getCurrentActivity(), "ilop://mesh_scnes_send_ing", bundle);
    }

}
