/*
 * Sends a single usage-track request tagged appSdkTrack, Breeze and Connected through
 * ApiClientBiz, and only logs the outcome.
 */
package com.aliyun.iot.breeze.ut;

import com.aliyun.alink.apiclient.biz.ApiClientBiz;
import com.aliyun.alink.apiclient.biz.IApiClientBizCallback;
import com.aliyun.alink.apiclient.biz.IApiClientResponse;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.concurrent.atomic.AtomicBoolean;

public class UsageTrackUtils {
    public static final String TAG = UsageTrackUtils.class.getSimpleName();
    /**
     * A flag for this class, shared by all threads, that marks the report as already sent.
     */
    public static final AtomicBoolean mIsReported = new AtomicBoolean(false);

    public static void reportUsage() {
        // compareAndSet lets exactly one caller through, even when calls run concurrently. The
        // flag is set before the request, so a failed report is never retried.
        if (!mIsReported.compareAndSet(false, true)) {
            return;
        }

        try {
            ALog.d(TAG, "reportUsage");
            ApiClientBiz.getInstance().usageTrack(
                    "appSdkTrack",
                    "Breeze",
                    "Connected",
                    null,
                    new IApiClientBizCallback() {
                        @Override
                        public void onResponse(IApiClientResponse response) {
                            ALog.e(
                                    TAG,
                                    "usageTrack onResponse:" + (null == response ? "empty error" : response.toString()));
                        }

                        @Override
                        public void onFail(Exception e) {
                            ALog.e(
                                    TAG,
                                    "usageTrack onFail e:" + (null == e ? "empty error" : e.toString()));
                        }
                    });
        } catch (Throwable e) {
            // Catching Throwable keeps any error from the request, including linkage errors,
            // inside this method, so callers never see it.
            ALog.e(TAG, "usageTrack Throwable e:" + e.toString());
        }

    }
}
