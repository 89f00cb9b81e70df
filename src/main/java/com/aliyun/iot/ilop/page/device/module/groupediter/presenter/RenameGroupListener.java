/*
 * Rename-group listener that behaves exactly like RefreshMyDevicePresenterListener around the
 * given real listener.
 */
package com.aliyun.iot.ilop.page.device.module.groupediter.presenter;

import com.aliyun.iot.ilop.page.device.module.base.IPresenterListener;
import com.aliyun.iot.ilop.page.device.module.base.PresenterRequest;
import com.aliyun.iot.ilop.page.device.module.base.PresenterResponse;
import com.aliyun.iot.ilop.page.device.module.mydevice.presenter.RefreshMyDevicePresenterListener;

public class RenameGroupListener extends RefreshMyDevicePresenterListener {

    public RenameGroupListener(IPresenterListener mRealListener) {
        super(mRealListener);
    }

    /**
     * Only delegates to the superclass, so overriding adds no behavior.
     */
    @Override
    public void onSuccess(PresenterRequest request, PresenterResponse result) {
        super.onSuccess(request, result);
    }
}
