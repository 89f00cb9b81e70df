package com.aliyun.iot.ilop.page.device.module.base;

import android.os.Handler;
import android.os.Looper;

/**
 * A presenter of the device module: it holds its page between attachView and detachView, lives from
 * initPresenter to uninitPresenter, and hears when its page shows and hides.
 */
public abstract class AbstractPresenter<V extends IBaseView> {
    public V mPresenterView;
    public final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    public void attachView(V view) {
        mPresenterView = view;
    }

    public void detachView() {
        mPresenterView = null;
    }

    public void initPresenter() {
    }

    public void uninitPresenter() {
        mMainThreadHandler.removeCallbacksAndMessages(null);
    }

    public void onViewShow() {
    }

    public void onViewHide() {
    }

    /**
     * Shows the message on the attached page, on the main thread; nothing when no page is attached.
     */
    public void showToast(final String message) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                V view = mPresenterView;
                if (view != null) {
                    view.showToast(message);
                }
            }
        });
    }
}
