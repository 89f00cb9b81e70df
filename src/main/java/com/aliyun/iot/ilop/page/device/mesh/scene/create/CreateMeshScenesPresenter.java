/*
 * Presenter for the mesh scene screen: it loads the scene list from MeshScenesManager and turns it
 * into MeshScenesData entries with a header entry first. It also creates and renames scenes after
 * checking the new name against that cached list. Each operation returns early if the view is gone
 * and shows a toast without calling the manager when offline; otherwise it shows loading and posts
 * the callback result to the main thread, where the view is checked again. Failures show the
 * server message only when the code is nonzero and the message is non-empty, else a generic
 * network-exception string.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.create;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesData;
import com.aliyun.iot.meshscene.bean.SightBean;
import com.aliyun.iot.meshscene.sdk.MeshScenesManager;
import com.aliyun.iot.meshscene.sdk.MeshScenesManagerCallback;
import com.aliyun.iot.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CreateMeshScenesPresenter implements CreateMeshScenesContract.Presenter {

    /**
     * Log tag shared by every callback in this presenter.
     */
    private static final String MeshScenesTag = "MeshScenesTag";

    /**
     * Held weakly so the presenter does not keep the view alive; every access checks get() for
     * null, including inside posted runnables, because the view can be gone by the time a callback
     * runs.
     */
    public WeakReference<CreateMeshScenesContract.View> view;
    /**
     * Null until the first successful load, and written only on the main thread; createSceneName
     * and resetName read it for their duplicate-name checks, so before a load those checks pass
     * every name.
     */
    public List<MeshScenesData> scenesDataList;

    public CreateMeshScenesPresenter(CreateMeshScenesContract.View view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * Runs on the main thread after the list has been assigned; hands the view the same list
     * instance this presenter keeps.
     */
    private void notifySceneListLoaded() {
        if (view == null || view.get() == null) {
            return;
        }
        view.get().dismissLoading();
        view.get().sceneListLoadSuccess(scenesDataList);
    }

    private void loadScenesSuccess() {
        // Queued after the runnable that assigns scenesDataList, so it relies on the main-thread
        // handler running the two posts in the order they were queued to deliver the new list
        // rather than the old one.
        ThreadPool.MainThreadHandler.getInstance().post(() -> notifySceneListLoaded());
    }

    @Override
    public void loadScenesList() {
        if (view == null || view.get() == null) {
            return;
        }
        // When offline only a toast is shown and loading is never started, so nothing needs to
        // dismiss it.
        if (NetworkUtils.isNetworkConnected()) {
            view.get().showLoading();
            MeshScenesManager.getInstance().sceneListGet(new MeshScenesManagerCallback<List<SightBean>>() {
                @Override
                public void success(List<SightBean> data) {
                    Log.i(MeshScenesTag, "loadScenesList success data = " + (data == null ? "null" : JSON.toJSONString(data)));
                    // The list ends up one longer than the data: with three beans it holds four
                    // entries, the header at index 0 and the scenes at 1 to 3 in server order.
                    List<MeshScenesData> loadedList = new ArrayList<>(data.size());
                    loadedList.add(mackHeader());
                    for (int i = 0; i < data.size(); i++) {
                        MeshScenesData scenesData = new MeshScenesData();
                        scenesData.setSceneNumber(data.get(i).getSightNumber());
                        scenesData.setSceneName(data.get(i).getName());
                        scenesData.setSceneid(data.get(i).getSightId());
                        scenesData.setHomeId(data.get(i).getHomeId());
                        scenesData.setDescription(data.get(i).getDescription());
                        scenesData.setSightTaskPropChange(data.get(i).getSightTaskPropChange());
                        scenesData.setSightTaskObjListChange(data.get(i).getSightTaskObjListChange());
                        loadedList.add(scenesData);
                    }
                    // The field is assigned on the main thread rather than the callback thread, so
                    // it is only written on the thread where the other methods read it.
                    ThreadPool.MainThreadHandler.getInstance().post(() -> scenesDataList = loadedList);
                    loadScenesSuccess();
                }

                @Override
                public void failure(int code, String message) {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> {
                        Log.i(MeshScenesTag, "resetName failure code = " + code + " message=" + message);
                        if (view == null || view.get() == null) {
                            return;
                        }
                        view.get().dismissLoading();
                        // A zero code or an empty message both fall back to the generic
                        // network-exception text.
                        if (code != 0 && !TextUtils.isEmpty(message)) {
                            view.get().showToast(message);
                        } else {
                            view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
                        }

                    });
                }
            });
            return;
        } else {
            view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
        }
    }

    @Override
    public void createSceneName(String name) {
        if (view == null || view.get() == null) {
            return;
        }

        // Each cached entry is compared, including the header, whose name is never set; a match
        // stops before any network call and shows the repeat-name toast.
        if (scenesDataList != null && scenesDataList.size() > 0) {
            for (MeshScenesData data : scenesDataList) {
                if (TextUtils.equals(data.getSceneName(), name)) {
                    view.get().showToast(AApplication.getInstance().getString(R.string.mesh_scenes_scene_name_repeat));
                    return;
                }
            }
        }

        // The same offline handling as loadScenesList: a toast, with no loading shown.
        if (NetworkUtils.isNetworkConnected()) {
            view.get().showLoading();
            MeshScenesManager.getInstance().createScene(name, new MeshScenesManagerCallback<SightBean>() {
                @Override
                public void success(SightBean data) {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> {
                        Log.i(MeshScenesTag, "createSceneName success data = " + (data == null ? "null" : JSON.toJSONString(data)));
                        if (view == null || view.get() == null) {
                            return;
                        }
                        view.get().dismissLoading();

                        // Scene id and number come from the server response, while the name passed
                        // on is the one requested; scenesDataList is not changed here.
                        String sceneId = data.getSightId();
                        int number = data.getSightNumber();
                        view.get().createSuccess(sceneId, number, name);
                    });
                }

                @Override
                public void failure(int code, String message) {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> {
                        Log.i(MeshScenesTag, "createSceneName failure code = " + code + " message=" + message);
                        if (view == null || view.get() == null) {
                            return;
                        }
                        view.get().dismissLoading();
                        if (code != 0 && !TextUtils.isEmpty(message)) {
                            view.get().showToast(message);
                        } else {
                            view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
                        }
                    });
                }
            });
        } else {
            view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
        }
    }

    // Header entry of the list, marked by a special scene number.
    private MeshScenesData mackHeader() {
        MeshScenesData createData = new MeshScenesData();
        // Only the scene number is set, so this entry has no name, id or home id.
        createData.setSceneNumber(-1004);
        return createData;
    }


    @Override
    public void resetName(int position, String homeId, String sceneid, String name) {
        if (view == null || view.get() == null) {
            return;
        }
        if (scenesDataList != null && scenesDataList.size() > 0) {
            for (MeshScenesData data : scenesDataList) {
                // An entry with the same id is skipped, so keeping a scene's current name passes:
                // renaming scene id 1 from "a" to "a" goes through, but renaming it to "b" while
                // id 2 is named "b" shows the repeat-name toast.
                if (!TextUtils.equals(sceneid, data.getSceneid()) && TextUtils.equals(name, data.getSceneName())) {
                    view.get().showToast(AApplication.getInstance().getString(R.string.mesh_scenes_scene_name_repeat));
                    return;

                }
            }
        }

        if (NetworkUtils.isNetworkConnected()) {
            view.get().showLoading();
            // The raw callback type means success receives an untyped Object, which is used only
            // for logging.
            MeshScenesManager.getInstance().sceneNameUpdate(homeId, sceneid, name, new MeshScenesManagerCallback() {
                @Override
                public void success(Object data) {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> {
                        Log.i(MeshScenesTag, "resetName success data = " + (data == null ? "null" : JSON.toJSONString(data)));
                        if (view == null || view.get() == null) {
                            return;
                        }
                        view.get().dismissLoading();
                        // Passes back the caller's position and the new name; scenesDataList
                        // itself still holds the old name until the next load.
                        view.get().updateSuccess(position, name);
                    });
                }

                @Override
                public void failure(int code, String message) {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> {
                        Log.i(MeshScenesTag, "resetName failure code = " + code + " message=" + message);
                        if (view == null || view.get() == null) {
                            return;
                        }
                        view.get().dismissLoading();
                        // Same fallback rule as the other failure handlers: the server message
                        // only with a nonzero code and non-empty text.
                        if (code != 0 && !TextUtils.isEmpty(message)) {
                            view.get().showToast(message);
                        } else {
                            view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
                        }
                    });
                }
            });
            return;
        } else {
            view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
        }
    }
}
