/*
 * Defines the callbacks a widget-device screen receives and the three requests its presenter
 * accepts: load a page of devices, fetch one device's properties, and upload a chosen device list.
 * The nested test presenter answers each request on the main thread handler after a fixed delay
 * with a random success or error outcome. It holds the view weakly, and each delayed runnable
 * checks the reference, so a cleared or collected view gets no late callback.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.activity;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetDevice;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.PropertyBean;
import com.aliyun.iot.ilop.page.mine.appwidget.utils.MockUtils;
import com.aliyun.iot.ilop.page.mine.base.BasePresenter;
import com.aliyun.iot.ilop.page.mine.base.BaseView;

import java.lang.ref.WeakReference;
import java.util.List;

public interface DeviceWidgetContract {
    interface View extends BaseView<Presenter> {
        void devicesUploaded();

        void devicesUploadError(@Nullable String message);

        /**
         * @param updateIndicator true 更新，false 停止
         */
        void setDeviceUploadingIndicator(boolean updateIndicator);

        /**
         * In both presenters shown here this is only called with true, and only when page 1 is
         * requested.
         */
        void setLoadingIndicator(boolean showLoading);

        /**
         * The network presenter passes an empty list here when the server returns no data, rather
         * than calling showNoData.
         */
        void showData(List<AppWidgetDevice> deviceList);

        /**
         * Results carry productKey and iotId so the view can match them to the device it asked
         * about, since requests run asynchronously.
         */
        void propertiesUpdated(String productKey, String iotId, List<PropertyBean> deviceProperty);

        void showLoadingError(@Nullable String msg);

        void propertiesUpdateError(String msg);

        /**
         * Within these files only the test presenter calls this.
         */
        @Deprecated
        void showNoData();

        void propertiesUpdating(boolean loading);
    }

    interface Presenter extends BasePresenter {
        /**
         * Returns at once; the outcome arrives later through propertiesUpdated or
         * propertiesUpdateError.
         */
        void getProperty(String productKey, String iotId);

        /**
         * Pages count from 1: the network presenter sends offset (page - 1) * pageItemsLimit.
         */
        void loadData(int page, int pageItemsLimit);

        void uploadDeviceWidgets(List<AppWidgetDevice> deviceList);
    }

    @VisibleForTesting
    class PresenterMock implements Presenter {
        public final WeakReference<View> viewRef;

        public PresenterMock(View view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onCleared() {
            // Once cleared, every pending runnable finds null and returns without touching the
            // view.
            viewRef.clear();
        }

        @Override
        public void getProperty(String productKey, String iotId) {
            // The updating state is shown straight away and the outcome follows 500 ms later.
            viewRef.get().propertiesUpdating(true);

            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (viewRef.get() == null) {
                        return;
                    }

                    // A roll below 50 yields three generated properties for the device; anything
                    // else reports a fixed error message.
                    int dice = MockUtils.roll(100);
                    if (dice < 50) {
                        viewRef.get().propertiesUpdated(productKey, iotId, MockUtils.mockProperties(productKey, iotId, 3));
                    } else {
                        viewRef.get().propertiesUpdateError("For a roasted ground curry, add some ice water and anise.");
                    }
                }
            }, 500);
        }

        @Override
        public void loadData(int page, int pageItemsLimit) {
            // Only the first page shows the loading indicator; later pages load without it.
            if (viewRef.get() != null && 1 == page) {
                viewRef.get().setLoadingIndicator(true);
            }

            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (viewRef.get() == null) {
                        return;
                    }

                    int dice = MockUtils.roll(100);
                    // Page 3 returns a single device, so paging with a limit of 20 yields 20, 20,
                    // then 1 device.
                    int deviceCount = page == 3 ? 1 : pageItemsLimit;
                    // Rolls below 50 show data, 50 to 74 report no data, and the rest report a
                    // loading error.
                    if (dice < 50) {
                        viewRef.get().showData(MockUtils.mockDevices(deviceCount));
                    } else if (dice < 75) {
                        viewRef.get().showNoData();
                    } else {
                        viewRef.get().showLoadingError("Our closest thought for booda-hood is to follow others gently.");
                    }
                }
            }, 3000);
        }

        @Override
        public void uploadDeviceWidgets(List<AppWidgetDevice> deviceList) {
            // The indicator is switched on at once and the outcome follows 3 s later.
            viewRef.get().setDeviceUploadingIndicator(true);

            ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (viewRef.get() == null) {
                        return;
                    }

                    if (MockUtils.roll(100) < 50) {
                        viewRef.get().devicesUploaded();
                    } else {
                        viewRef.get().devicesUploadError("Our secret hypnosis for milk is to fear others esoterically.");
                    }
                }
            }, 3000);
        }
    }
}
