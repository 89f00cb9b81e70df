/*
 * Defines how the widget-collection screen and its presenter talk to each other. The screen side
 * is split into a device use case and a scene use case, each with a loading toggle, a success
 * callback carrying the list and a failure callback carrying a message. The presenter exposes one
 * paged load per list plus onCleared from BasePresenter. PresenterMock stands in for a real
 * backend by delivering generated lists on the main thread after a fixed delay.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.activity;

import android.annotation.SuppressLint;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;
import com.aliyun.iot.ilop.page.mine.appwidget.utils.MockUtils;
import com.aliyun.iot.ilop.page.mine.base.BasePresenter;
import com.aliyun.iot.ilop.page.mine.base.BaseView;

import java.lang.ref.WeakReference;
import java.util.List;

public interface AppWidgetContract {
    /**
     * Implementers here expect loadingDeviceWidgets(true) when a load starts, followed by either
     * showDeviceWidgets or showDeviceWidgetsLoadingResult.
     */
    interface DeviceWidgetCollectionUsecase extends BaseView<Presenter> {
        /**
         * 控制Loading条的显示
         */
        void loadingDeviceWidgets(boolean showLoading);

        /**
         * 展示活跃设备列表
         *
         * @param list 活跃设备列表
         */
        void showDeviceWidgets(List<AppWidgetDevice> list);

        /**
         * 拉取活跃设备结果通知
         */
        void showDeviceWidgetsLoadingResult(String tips);
    }

    /**
     * Scene counterpart of the device use case, with the same call order: loading on, then a list
     * or a failure message.
     */
    interface SceneWidgetCollectionUsecase extends BaseView<Presenter> {
        /**
         * 控制Loading条的显示
         */
        void loadingSceneWidgets(boolean showLoading);

        /**
         * 展示活跃智能场景列表
         *
         * @param list 活跃智能场景列表
         */
        void showSceneWidgets(List<AppWidgetScene> list);

        /**
         * 拉取活跃智能场景结果通知
         */
        void showSceneWidgetsLoadingResult(String tips);
    }

    /**
     * Page numbers start at 1, as used by AppWidgetActivity.loadData.
     */
    interface Presenter extends BasePresenter {
        void loadDeviceWidgets(int pageNo, int pageSize);

        void loadSceneWidgets(int pageNo, int pageSize);
    }

    /**
     * Holds both views weakly so that a pending delayed post does not keep the screen alive.
     */
    @VisibleForTesting
    class PresenterMock implements Presenter {
        public final WeakReference<SceneWidgetCollectionUsecase> sceneCollectionRef;
        public final WeakReference<DeviceWidgetCollectionUsecase> deviceCollectionRef;

        public PresenterMock(SceneWidgetCollectionUsecase sceneWidgetCollectionUsecase, DeviceWidgetCollectionUsecase deviceWidgetCollectionUsecase) {
            this.sceneCollectionRef = new WeakReference<>(sceneWidgetCollectionUsecase);
            this.deviceCollectionRef = new WeakReference<>(deviceWidgetCollectionUsecase);
        }

        /**
         * Turns loading on at once, then after 3000 ms on the main thread delivers
         * mockDevices(pageSize). The pageNo argument does not affect the result.
         */
        @Override
        public void loadDeviceWidgets(final int pageNo, final int pageSize) {
            deviceCollectionRef.get().loadingDeviceWidgets(true);
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // The reference may have been cleared by onCleared, or the view collected,
                    // during the delay; in that case the result is dropped.
                    if (deviceCollectionRef.get() == null) {
                        return;
                    }
                    deviceCollectionRef.get().showDeviceWidgets(MockUtils.mockDevices(pageSize));
                }
            }, 3000);
        }

        /**
         * Same delayed flow as the device load, but it delivers mockScenes(pageSize) to the scene
         * view.
         */
        @Override
        public void loadSceneWidgets(final int pageNo, final int pageSize) {
            sceneCollectionRef.get().loadingSceneWidgets(true);
            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
                @Override
                public void run() {
                    if (sceneCollectionRef.get() == null) {
                        return;
                    }
                    sceneCollectionRef.get().showSceneWidgets(MockUtils.mockScenes(pageSize));
                }
            }, 3000);
        }

        /**
         * After this call, pending posts find null references and deliver nothing.
         */
        @Override
        public void onCleared() {
            deviceCollectionRef.clear();
            sceneCollectionRef.clear();
        }
    }
}
