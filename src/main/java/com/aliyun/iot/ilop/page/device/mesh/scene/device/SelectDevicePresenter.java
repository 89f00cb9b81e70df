/*
 * Loads a home's devices, groups or rooms through the mesh scenes manager, turns each returned
 * bean into a SelectDeviceData row and hands the rows to a view. Each load shows the view's
 * loading indicator, then waits for the manager's callback. Success rebuilds the shared list field
 * and posts its delivery to the main thread; failure posts a dismiss and a toast there. Device
 * rows go to the view's device-list method, while group and room rows share the other delivery
 * method. Group and room loads check connectivity first and only toast when offline; the device
 * load skips that check.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.device;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.mesh.data.SelectDeviceData;
import com.aliyun.iot.meshscene.bean.SightDeviceBean;
import com.aliyun.iot.meshscene.bean.SightGroupBean;
import com.aliyun.iot.meshscene.bean.SightRoomBean;
import com.aliyun.iot.meshscene.sdk.MeshScenesManager;
import com.aliyun.iot.meshscene.sdk.MeshScenesManagerCallback;
import com.aliyun.iot.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SelectDevicePresenter implements SelectDeviceContract.Presenter {

    /**
     * Held weakly so the presenter does not keep a closed screen alive; every use checks both the
     * reference and get(), and a cleared view silently drops the result.
     */
    public WeakReference<SelectDeviceContract.View> view;

    /**
     * Rebuilt on each successful load and read later inside a posted runnable, so the view
     * receives whatever list is here when that runnable runs.
     */
    public List<SelectDeviceData> list;

    public SelectDevicePresenter(SelectDeviceContract.View view) {
        this.view = new WeakReference<>(view);
    }

    /**
     * The view is only touched inside the runnable posted to the main thread, after loading is
     * dismissed; if the view has gone by then, nothing is delivered.
     */
    private void loadDataSuccessForDeviceList() {
        ThreadPool.MainThreadHandler.getInstance().post(() -> {
            if (view != null && view.get() != null) {
                view.get().dismissLoading();
                Log.i("MeshScenesTag", "SelectDevicePresenter loadDataSuccess");

                view.get().loadDataSuccessForDeviceList(list);
            }
        });
    }

    /**
     * Same delivery as the device list, used for both group and room results.
     */
    private void loadDataSuccessForOther() {
        ThreadPool.MainThreadHandler.getInstance().post(() -> {
            if (view != null && view.get() != null) {
                view.get().dismissLoading();
                view.get().loadDataSuccessForOther(list);
            }
        });
    }

    @Override
    public void loadDevice(String iconUrl, String path, String homeId, String bearerType) {
        if (view == null || view.get() == null) {
            return;
        }
        view.get().showLoading();

        MeshScenesManager.getInstance().deviceListGet(path, homeId, bearerType, new MeshScenesManagerCallback<List<SightDeviceBean>>() {

            @Override
            public void failure(int errorCode, String error) {
                ThreadPool.MainThreadHandler.getInstance().post(() -> {
                    Log.i("MeshScenesTag", "loadDevice failure code = " + errorCode + " message=" + error);
                    if (view == null || view.get() == null) {
                        return;
                    }
                    view.get().dismissLoading();
                    // A real message is shown only with a non-zero code and non-empty text; for
                    // example code 0, or code 500 with an empty message, falls back to the generic
                    // network-exception string.
                    if (errorCode != 0 && !TextUtils.isEmpty(error)) {
                        view.get().showToast(error);
                    } else
                        view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));

                });
            }

            @Override
            public void success(List<SightDeviceBean> data) {
                Log.i("MeshScenesTag", "loadDevice success data = " + (data == null ? "null" : JSON.toJSONString(data)));

                list = new ArrayList<>();

                // The null check sits in the loop condition, so a null result yields an empty list
                // that is still delivered to the view.
                for (int i = 0; data != null && i < data.size(); i++) {
                    SelectDeviceData dd = new SelectDeviceData();
                    dd.setId(data.get(i).getIotId());
                    // Single devices have no member count, and every row gets the caller's icon
                    // URL.
                    dd.setCount(0);
                    dd.setIconUrl(iconUrl);
                    // Falls back to the product name when the nickname is null or empty.
                    dd.setName(TextUtils.isEmpty(data.get(i).getNickName()) ? data.get(i).getProductName() : data.get(i).getNickName());
                    dd.setStatus(data.get(i).getStatus());

                    list.add(dd);
                }
                loadDataSuccessForDeviceList();
            }
        });
    }

    @Override
    public void loadGroup(String iconUrl, String path, String homeId, String bearerType) {
        if (view == null || view.get() == null) {
            return;
        }
        // Offline, only a toast is shown: loading is never started and the manager is not called.
        boolean networkVali = NetworkUtils.isNetworkConnected();
        if (networkVali) {
            view.get().showLoading();
            MeshScenesManager.getInstance().gourpListGet(path, homeId, bearerType, new MeshScenesManagerCallback<List<SightGroupBean>>() {

                @Override
                public void failure(int errorCode, String error) {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> {
                        Log.i("MeshScenesTag", "loadGroup failure code = " + errorCode + " message=" + error);
                        if (view == null || view.get() == null) {
                            return;
                        }
                        view.get().dismissLoading();
                        if (errorCode != 0 && !TextUtils.isEmpty(error)) {
                            view.get().showToast(error);
                        } else
                            view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));

                    });
                }

                @Override
                public void success(List<SightGroupBean> data) {
                    Log.i("MeshScenesTag", "loadGroup success data = " + (data == null ? "null" : JSON.toJSONString(data)));

                    list = new ArrayList<>();
                    for (int i = 0; data != null && i < data.size(); i++) {
                        SightGroupBean bean = data.get(i);
                        SelectDeviceData dd = new SelectDeviceData();
                        // Group rows carry the member count, the preselection flag and the member
                        // list that the view can show.
                        dd.setId(bean.getGroupId());
                        dd.setCount(bean.getDeviceCount());
                        dd.setName(bean.getGroupName());
                        dd.setIconUrl(iconUrl);
                        // Only the value 1 marks the group as selected; any other value gives
                        // false.
                        dd.setSelect(bean.getSelected()==1?true:false);
                        dd.setDisplayDeviceInfoList(bean.getDisplayDeviceInfoList());

                        list.add(dd);
                    }
                    loadDataSuccessForOther();
                }
            });
        } else {
            view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
        }

    }

    @Override
    public void loadRoom(String iconUrl, String path, String homeId, String bearerType) {
        if (view == null || view.get() == null) {
            return;
        }
        boolean networkVali = NetworkUtils.isNetworkConnected();
        if (networkVali) {
            view.get().showLoading();
            MeshScenesManager.getInstance().roomListGet(path, homeId, bearerType, new MeshScenesManagerCallback<List<SightRoomBean>>() {

                @Override
                public void failure(int errorCode, String error) {
                    ThreadPool.MainThreadHandler.getInstance().post(() -> {
                        Log.i("MeshScenesTag", "loadRoom failure code = " + errorCode + " message=" + error);
                        if (view == null || view.get() == null) {
                            return;
                        }
                        view.get().dismissLoading();
                        if (errorCode != 0 && !TextUtils.isEmpty(error)) {
                            view.get().showToast(error);
                        } else
                            view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));

                    });
                }

                @Override
                public void success(List<SightRoomBean> data) {
                    Log.i("MeshScenesTag", "loadRoom success data = " + (data == null ? "null" : JSON.toJSONString(data)));

                    list = new ArrayList<>();

                    for (int i = 0; data != null && i < data.size(); i++) {
                        SightRoomBean bean = data.get(i);
                        SelectDeviceData dd = new SelectDeviceData();
                        // Unlike group rows, room rows set no selection flag.
                        dd.setId(bean.getRoomId());
                        dd.setCount(bean.getDeviceCount());
                        dd.setName(bean.getRoomName());
                        dd.setIconUrl(iconUrl);
                        dd.setDisplayDeviceInfoList(bean.getDisplayDeviceInfoList());

                        list.add(dd);
                    }
                    loadDataSuccessForOther();
                }
            });
        } else {
            // Same offline path as loadGroup: a toast and no request.
            view.get().showToast(AApplication.getInstance().getString(R.string.component_network_exception));
        }
    }
}
