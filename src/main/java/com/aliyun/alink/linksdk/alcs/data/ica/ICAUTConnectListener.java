/*
 * Wraps a connect listener so that each connection attempt is timed. Tracking starts when the
 * wrapper is built and ends when onLoad reports a result; the call is then passed to the wrapped
 * listener. Either collaborator may be null and is then skipped.
 */
package com.aliyun.alink.linksdk.alcs.data.ica;

import com.aliyun.alink.linksdk.alcs.api.ICAConnectListener;

public class ICAUTConnectListener implements ICAConnectListener {

    public ICAConnectListener mICAConnectListener;
    public ICAUTPointEx mICAUTPointEx;

    public ICAUTConnectListener(ICAConnectListener listener, ICAUTPointEx utPointEx) {
        this.mICAConnectListener = listener;
        this.mICAUTPointEx = utPointEx;
        // Starting here means the tracked span runs from construction until onLoad.
        if (mICAUTPointEx != null) {
            mICAUTPointEx.trackStart();
        }
    }

    @Override
    public void onLoad(int resultCode, String resultMsg, ICADeviceInfo info) {
        if (mICAUTPointEx != null) {
            if (resultCode == 200) { // 200 表示成功，埋点记为 0
                mICAUTPointEx.trackEnd(0);
            } else {
                // Any other code, e.g. 404, is recorded unchanged as the failure value.
                mICAUTPointEx.trackEnd(resultCode);
            }
        }
        // Tracking ends before the delegate runs, so time spent in the caller's callback is not
        // counted.
        if (mICAConnectListener != null) {
            mICAConnectListener.onLoad(resultCode, resultMsg, info);
        }
    }
}
