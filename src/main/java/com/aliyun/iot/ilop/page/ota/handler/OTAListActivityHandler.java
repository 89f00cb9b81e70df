/*
 * Bound to the main looper, it receives the list messages that OTAListActivityBusinessListener
 * defines and turns them into page calls. requestOTAList shows the loading state first, then
 * starts the business request. destroy drops queued messages and both references, and after that
 * requests and messages are ignored.
 */
package com.aliyun.iot.ilop.page.ota.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.page.ota.business.OTAListActivityBusiness;
import com.aliyun.iot.ilop.page.ota.business.listener.OTAListActivityBusinessListener;
import com.aliyun.iot.ilop.page.ota.interfaces.IOTAListActivity;

import java.util.List;

/**
 * Loads the list of devices with an update through the business and shows the answer on the list page.
 */
public class OTAListActivityHandler extends Handler {
    public IOTAListActivity mActivity;
    public OTAListActivityBusiness mBusiness;

    public OTAListActivityHandler(IOTAListActivity activity) {
        super(Looper.getMainLooper());
        this.mActivity = activity;
        this.mBusiness = new OTAListActivityBusiness(this);
    }

    public void requestOTAList(boolean progress) {
        if (mActivity == null || mBusiness == null) {
            return;
        }
        // progress is passed straight to the page, which decides how loading is shown.
        mActivity.showLoading(progress);
        mBusiness.requestOTAList(null);
    }

    public void destroy() {
        // Removes queued results, so none reach the page after destroy.
        removeCallbacksAndMessages(null);
        mActivity = null;
        mBusiness = null;
    }

    @Override
    public void handleMessage(Message msg) {
        // Guards against messages that arrive after destroy, such as the answer to a request still
        // in flight.
        if (mActivity == null) {
            return;
        }
        switch (msg.what) {
            case OTAListActivityBusinessListener.MSG_LIST_SUCCESS:
                // Unchecked cast: the success message's obj must be a List of OTADeviceSimpleInfo.
                List<OTADeviceSimpleInfo> list = (List<OTADeviceSimpleInfo>) msg.obj;
                mActivity.showLoaded();
                // A null or empty list shows the empty state instead of an empty list.
                if (list == null || list.isEmpty()) {
                    mActivity.showEmptyList();
                } else {
                    mActivity.showList(list);
                }
                break;
            case OTAListActivityBusinessListener.MSG_LIST_FAILURE:
                // The failure reason in msg.obj is not passed on; the page shows its own error.
                mActivity.showLoadError();
                break;
            default:
                break;
        }
    }
}
