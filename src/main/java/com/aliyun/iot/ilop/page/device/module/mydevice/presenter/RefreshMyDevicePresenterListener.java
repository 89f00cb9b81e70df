/*
 * Wraps another presenter listener so that each successful operation also posts a
 * RefreshMyDeviceEvent on the default EventBus. MyDeviceEventMgr handles that event by clearing
 * the model cache and reloading the list.
 */
package com.aliyun.iot.ilop.page.device.module.mydevice.presenter;

import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;
import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;

import de.greenrobot.event.EventBus;

public class RefreshMyDevicePresenterListener implements IPresenterListener {
    public IPresenterListener mListener;

    public RefreshMyDevicePresenterListener(IPresenterListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onFail(PresenterRequest request, AError error) {
        if (mListener != null) {
            mListener.onFail(request, error);
        }
    }

    @Override
    public void onSuccess(PresenterRequest request, PresenterResponse response) {
        // Posted before the wrapped listener runs. A failure posts nothing and is only forwarded.
        EventBus.getDefault().post(new RefreshMyDeviceEvent());

        if (mListener != null) {
            mListener.onSuccess(request, response);
        }
    }
}
