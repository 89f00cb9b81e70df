/*
 * Listens on the default EventBus for device-list refresh events and scene events, and turns them
 * into view refreshes. Registration happens in the constructor, but the view is attached later
 * through setMyDeviceView. Events that arrive before then only clear the model cache or are
 * dropped.
 */
package com.aliyun.iot.ilop.page.device.module.mydevice.presenter;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.data.model.SceneEventMessage;
import com.aliyun.iot.event.RefreshMyDeviceEvent;
import com.aliyun.iot.ilop.page.device.module.mydevice.model.IMyDeviceModel;
import com.aliyun.iot.ilop.page.device.module.mydevice.view.IMyDeviceView;

import de.greenrobot.event.EventBus;

public class MyDeviceEventMgr {
    public static final String TAG = "[PageDevice]MyDeviceEventMgr";

    public IMyDeviceView mMyDeviceView;
    public IMyDeviceModel mMyDeviceModel;

    public MyDeviceEventMgr(IMyDeviceModel myDeviceModel) {
        this.mMyDeviceModel = myDeviceModel;
        // Registers by handler method name, so the two handlers must keep these exact names and
        // stay public.
        EventBus.getDefault().register(this, "onRefreshMyDeviceEvent", RefreshMyDeviceEvent.class);
        EventBus.getDefault().register(this, "onRefreshSceneEvent", SceneEventMessage.class);
    }

    public IMyDeviceView getMyDeviceView() {
        return mMyDeviceView;
    }

    public void onRefreshMyDeviceEvent(RefreshMyDeviceEvent event) {
        ALog.d(TAG, "onRefreshEvent event:" + event + " mMyDeviceView:" + mMyDeviceView + " mMyDeviceModel:" + mMyDeviceModel);
        if (mMyDeviceModel != null) {
            // The cache is cleared before the view check, so it is dropped even when no view is
            // attached.
            mMyDeviceModel.clearCache();
        }
        if (mMyDeviceView == null) {
            ALog.e(TAG, "onRefreshEvent mMyDeviceView empty");
            return;
        }
        mMyDeviceView.refreshDeviceList();
    }

    public void onRefreshSceneEvent(SceneEventMessage event) {
        ALog.d(TAG, "onRefreshSceneEvent event:" + event + " mMyDeviceView:" + mMyDeviceView);
        if (event == null) {
            return;
        }

        // Only the type "update", in any case, refreshes the scene list; other types are ignored.
        if (event.type.equalsIgnoreCase("update")) {
            if (mMyDeviceView == null) {
                ALog.e(TAG, "onRefreshEvent mMyDeviceView empty");
                return;
            }
            mMyDeviceView.refreshSceneList();
        }
    }

    public void setMyDeviceView(IMyDeviceView myDeviceView) {
        mMyDeviceView = myDeviceView;
    }
}
