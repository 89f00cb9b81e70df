/*
 * Shows a loading spinner while it fetches a device's countdown definition and current values,
 * then opens the matching countdown screen and closes itself. Control passes through a chain of
 * callbacks: panel init, then getTsl, which reads the thing model from cache, then getProperties,
 * then onPropertiesResult, which merges the two into one CountDownList. Results are posted to the
 * main thread before any UI work. Any failure or non-200 code closes the activity, with a toast
 * when the server sent a localized message. navigateAfterLoading picks either the list screen or
 * the create screen.
 */
package com.aliyun.iot.ilop.page.device.countdown.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.component.BuildConfig;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.countdown.CountDownList;
import com.aliyun.iot.ilop.page.device.countdown.CountdownDiskCache;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;

import java.io.IOException;
import java.util.Objects;

public class LoadingActivity extends BaseActivity {

    public static final String TAG = "LoadingActivity";
    public String iotId;
    public String controlGroupId;
    public PanelDevice panelDevice;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("iotId")) {
            iotId = getIntent().getStringExtra("iotId");
        }
        if (getIntent().hasExtra("controlGroupId")) {
            controlGroupId = getIntent().getStringExtra("controlGroupId");
        }
        // When a direct lookup left a field null, it is read again from the extras bundle.
        if (getIntent().getExtras() != null) {
            if (iotId == null) {
                iotId = getIntent().getExtras().getString("iotId");
            }
            if (controlGroupId == null) {
                controlGroupId = getIntent().getExtras().getString("controlGroupId");
            }
        }
        ILog.d(TAG, "iotId: " + iotId + ", controlGroupId: " + controlGroupId);
        // Without an iotId nothing can be loaded, so the activity closes before any layout or
        // spinner is shown.
        if (TextUtils.isEmpty(iotId)) {
            new IllegalArgumentException("iotId can't be null or blank").printStackTrace();
            finish();
            return;
        }

        setContentView(R.layout.ilop_device_activity_loading);
        LoadingCompact.showLoading(
                this,
                AApplication
                        .getInstance()
                        .getResources()
                        .getColor(R.color.color_custom_action)
        );

        initPanelDevice();
    }

    private void initPanelDevice() {
        panelDevice = new PanelDevice(iotId);
        panelDevice.init(this, this::onPanelInitResult);
    }

    private void onPanelInitResult(boolean success, Object result) {
        ILog.w(TAG, "PanelDevice#init()");
        if (success) {
            getTsl();
        } else {
            ThreadPool.MainThreadHandler.getInstance().post(() -> onLoadingFinished(null));
        }
    }

    private void getTsl() {
        panelDevice.getTslByCache(this::onTslResult);
    }

    /**
     * The success flag is not checked; only the "code" field in the JSON result decides. A null
     * result, unparsable JSON or a missing code throws and leads to a silent close.
     */
    private void onTslResult(boolean success, Object result) {
        try {
            JSONObject tsl = JSON.parseObject(Objects.requireNonNull(result).toString());
            String localizedMsg = tsl.getString("localizedMsg");
            int code = tsl.getInteger("code");
            if (200 == code) {
                getProperties(CountDownList.parseFromTsl(result));
            } else {
                ThreadPool.MainThreadHandler.getInstance().post(() -> showRemoteError(localizedMsg));
            }
        } catch (Exception e) {
            ILog.e(TAG, "exit()", e);
            ThreadPool.MainThreadHandler.getInstance().post(() -> onLoadingFinished(null));
        }
    }

    private void getProperties(@Nullable CountDownList tsl) {
        // A null TSL result from parseFromTsl ends loading with no toast.
        if (tsl == null) {
            ILog.e(TAG, "exit()", "tsl is empty");
            ThreadPool.MainThreadHandler.getInstance().post(() -> onLoadingFinished(null));
            return;
        }

        panelDevice.getProperties((success, panelPropertyResult) ->
                onPropertiesResult(tsl, success, panelPropertyResult)
        );
    }

    private void showRemoteError(String localizedMsg) {
        onLoadingFinished(localizedMsg);
    }

    /**
     * Dismisses the spinner and shows the toast if one is given, then posts the close 100 ms
     * later.
     */
    @MainThread
    private void onLoadingFinished(String toastMsg) {
        LoadingCompact.dismissLoading(this, true);
        if (toastMsg != null) {
            LinkToast.makeText(this, toastMsg)
                    .setGravity(Gravity.CENTER)
                    .show();
        }
        ThreadPool.MainThreadHandler.getInstance().post(
                this::closeWithoutAnimation, 100L
        );
    }

    /**
     * Hops to the background pool and then back to the main thread with a 300 ms delay before
     * navigating.
     */
    private void onLoadingFinished(CountDownList combinedList, boolean shouldShowCreatePage, boolean hasData) {
        ThreadPool.DefaultThreadPool.getInstance().submit(() ->
                postNavigation(shouldShowCreatePage, hasData, combinedList)
        );
    }

    private void postNavigation(boolean shouldShowCreatePage, boolean hasData, CountDownList countDownList) {
        ThreadPool.MainThreadHandler.getInstance().post(
                () -> navigateAfterLoading(shouldShowCreatePage, hasData, countDownList),
                300L
        );
    }

    private void onPropertiesResult(CountDownList tsl, boolean success, Object result) {
        try {
            JSONObject panelPropertyResult = JSON.parseObject(Objects.requireNonNull(result).toString());
            String localizedMsg = panelPropertyResult.getString("localizedMsg");
            int code = panelPropertyResult.getInteger("code");
            if (200 == code) {
                CountDownList input = CountDownList.parseFromProperties(result);
                // When the properties hold a countdown list, their target and contents replace the
                // TSL's, and the list becomes the TSL entries merged with the live entries by
                // identifier. When it is null, the TSL list stays as it is.
                if (input != null) {
                    tsl.target = input.target;
                    tsl.contents = input.contents;
                    tsl.list = CountdownViewModel.merge(tsl, input);
                }
                ILog.i(TAG, "merged: " + JSON.toJSONString(tsl));

                // hasData is true when the device reported at least one countdown.
                // shouldShowCreatePage is true when the merged list has exactly one entry.
                boolean hasData = input != null && !input.list.isEmpty();
                boolean shouldShowCreatePage = 1 == tsl.list.size();

                ThreadPool.MainThreadHandler.getInstance().post(() ->
                        finishLoadingWithData(tsl, shouldShowCreatePage, hasData)
                );

            } else {
                ThreadPool.MainThreadHandler.getInstance().post(() ->
                        showRemoteErrorOnMainThread(localizedMsg)
                );
            }
        } catch (Exception e) {
            ILog.e(TAG, "exit()", e);
            ThreadPool.MainThreadHandler.getInstance().post(() -> onLoadingFinished(null));
        }
    }

    private void finishLoadingWithData(CountDownList tsl, boolean shouldShowCreatePage, boolean hasData) {
        onLoadingFinished(tsl, shouldShowCreatePage, hasData);
    }

    private void showRemoteErrorOnMainThread(String toastMsg) {
        onLoadingFinished(toastMsg);
    }

    /**
     * Passing 0 for both animations removes the transition when the activity closes.
     */
    private void closeWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }

    private void navigateAfterLoading(
            boolean shouldShowCreatePage,
            boolean hasData,
            CountDownList countDownList
    ) {
        // The spinner is dismissed again on this path, since onLoadingFinished(String) is not
        // called here.
        LoadingCompact.dismissLoading(this, true);
        // Only the case of exactly one entry and no reported data opens the create screen. For
        // example, a merged list of size 1 with an empty properties list goes to
        // CountdownActivity.create; every other case opens CountdownListActivity.
        if (shouldShowCreatePage) {
            if (hasData) {
                CountdownListActivity.start(this, iotId, controlGroupId, countDownList);
            } else {
                CountdownActivity.create(this, iotId, controlGroupId, countDownList);
            }
        } else {
            CountdownListActivity.start(this, iotId, controlGroupId, countDownList);
        }
        // Closing after starting the next screen keeps this activity out of the back stack.
        finish();
    }

    /**
     * In debuggable builds only, compares the JSON that CountdownViewModel cached under the hashed
     * iotId with the remote list's JSON and logs whether they match. An empty cache or the string
     * "null" is skipped.
     */
    private void visibleForTesting(CountDownList remote) {
        if (!BuildConfig.DEBUGGABLE) {
            return;
        }

        try {
            CountdownDiskCache diskCache = new CountdownDiskCache(getApplicationContext());
            String cache = diskCache.getString(String.valueOf(iotId.hashCode()));
            if (!TextUtils.isEmpty(cache)) {
                if (!"null".equals(cache)) {
                    if (cache.equals(remote.toJson().toString())) {
                        ILog.w(TAG, "没错就是这样!");
                    } else {
                        ILog.e(TAG, "不应该啊，");
                        ILog.e(TAG, cache);
                    }
                }
            }
        } catch (IOException ignored) {
        }
    }

}
