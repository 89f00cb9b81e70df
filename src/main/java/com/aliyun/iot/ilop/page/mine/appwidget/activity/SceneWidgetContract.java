/*
 * Defines the contract between the scene-picker view and its presenter. The presenter loads pages
 * of not-added scenes for a given selected list and uploads the chosen scenes. The view receives
 * loading, data, error and upload callbacks. PresenterMock simulates both presenter calls with
 * delayed tasks on the main-thread handler. It holds the view weakly, and onCleared clears that
 * reference, so any task still pending then does nothing.
 */
package com.aliyun.iot.ilop.page.mine.appwidget.activity;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.mine.appwidget.bean.AppWidgetScene;
import com.aliyun.iot.ilop.page.mine.appwidget.utils.MockUtils;
import com.aliyun.iot.ilop.page.mine.base.BasePresenter;
import com.aliyun.iot.ilop.page.mine.base.BaseView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public interface SceneWidgetContract {

    interface Presenter extends BasePresenter {
        /**
         * selectedList is the list of scenes already added. The mock removes those scenes from the
         * results it returns.
         */
        void loadData(int page, int size, List<AppWidgetScene> selectedList);

        /**
         * Upload scenes
         */
        void uploadSceneWidgets(List<AppWidgetScene> selectedList);
    }

    interface View extends BaseView<Presenter> {
        void setLoadingIndicator(boolean active);

        @Deprecated
        void showNoData();

        void showData(List<AppWidgetScene> list);

        /**
         * Show loading error message
         *
         * @param message error message
         */
        void showLoadingError(@Nullable String message);


        /**
         * @param message error message
         */
        void scenesUploadError(@Nullable String message);

        /**
         * After scenes uploaded
         */
        void scenesUploaded();


        /**
         * Show scene uploading state
         *
         * @param active show/hidden state
         */
        void setSceneUploadingIndicator(boolean active);
    }

    @VisibleForTesting
    class PresenterMock implements Presenter {

        /**
         * A weak reference, so a pending task does not keep the view alive. Each task checks it
         * for null before use.
         */
        public final WeakReference<View> viewRef;

        public PresenterMock(View view) {
            viewRef = new WeakReference<View>(view);
        }

        @Override
        public void loadData(int page, int size, List<AppWidgetScene> selectedList) {
            ILog.d("Mock", "loadData();");

            if (viewRef.get() != null) {
                // The loading indicator is shown only for page 1, matching showData, which hides
                // it only on page 1.
                if (1 == page) {
                    viewRef.get().setLoadingIndicator(true);
                }
            }

            // The work is deferred through the main-thread handler with 500 as its delay.
            ThreadPool.MainThreadHandler.getInstance()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewRef.get() == null) {
                                return;
                            }
                            // Always builds eight scenes, whatever page and size are given. Since
                            // eight is below a size of 30, showData treats the result as the last
                            // page.
                            List<AppWidgetScene> sceneDataList = MockUtils.mockScenes(8);

                            // remove selected array
                            Iterator<AppWidgetScene> iterator = sceneDataList.iterator();
                            // Removal goes through the iterator while the list is being walked.
                            // break stops checking that scene after its first match. For example,
                            // if 3 of the 8 scenes equal selected ones, 5 are shown.
                            while (iterator.hasNext()) {
                                AppWidgetScene selected = iterator.next();
                                for (AppWidgetScene added : selectedList) {
                                    if (selected.equals(added)) {
                                        iterator.remove();
                                        break;
                                    }
                                }
                            }

                            viewRef.get().showData(sceneDataList);
                        }
                    }, 500);
        }

        @Override
        public void uploadSceneWidgets(List<AppWidgetScene> sceneList) {
            // Shows the uploading indicator, then reports success after a delay of 1000. The mock
            // ignores sceneList.
            viewRef.get().setSceneUploadingIndicator(true);

            ThreadPool.MainThreadHandler.getInstance()
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewRef.get() == null) {
                                return;
                            }
                            viewRef.get().scenesUploaded();
                        }
                    }, 1000);
        }


        @Override
        public void onCleared() {
            // Once cleared, pending tasks find a null view and return without calling it.
            viewRef.clear();
        }
    }
}
