package com.aliyun.iot.deviceadd.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.aliyun.iot.deviceadd.listener.OnClickConnectWIFIListener;

import java.lang.ref.WeakReference;

/**
 * Shows the pages of adding a device that other pages ask for: the Wi-Fi page (a bound device is
 * given the network's name and password) and the add-failure page (back, retry, feedback). The
 * listeners set here hear the page's buttons; closeActivity closes the page shown.
 */
public class DeviceAddManager {
    private static final DeviceAddManager sInstance = new DeviceAddManager();

    View.OnClickListener mBackListener;
    View.OnClickListener mRetryListener;
    View.OnClickListener mFeedbackListener;
    OnClickConnectWIFIListener mConnectWIFIListener;
    private WeakReference<Activity> mShown = new WeakReference<>(null);

    public static DeviceAddManager getInstance() {
        return sInstance;
    }

    public void showConnectWIFI(Context context) {
        clearListeners();
        show(context, DeviceAddManagerActivity.MODE_CONNECT_WIFI, null, null);
    }

    public void showErrorDevice(Context context) {
        showErrorDevice(context, null, null);
    }

    /** The failure page with the title and message; null keeps the page's own texts. */
    public void showErrorDevice(Context context, String title, String message) {
        clearListeners();
        show(context, DeviceAddManagerActivity.MODE_ERROR_DEVICE, title, message);
    }

    private void show(Context context, int mode, String title, String message) {
        Intent intent = new Intent(context, DeviceAddManagerActivity.class);
        intent.putExtra(DeviceAddManagerActivity.EXTRA_MODE, mode);
        intent.putExtra(DeviceAddManagerActivity.EXTRA_TITLE, title);
        intent.putExtra(DeviceAddManagerActivity.EXTRA_MESSAGE, message);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void clearListeners() {
        mBackListener = null;
        mRetryListener = null;
        mFeedbackListener = null;
        mConnectWIFIListener = null;
    }

    void onShown(Activity activity) {
        mShown = new WeakReference<>(activity);
    }

    public void setBackListener(View.OnClickListener listener) {
        mBackListener = listener;
    }

    public void setRetryListener(View.OnClickListener listener) {
        mRetryListener = listener;
    }

    public void setFeedbackListener(View.OnClickListener listener) {
        mFeedbackListener = listener;
    }

    public void setConnectWIFIListener(OnClickConnectWIFIListener listener) {
        mConnectWIFIListener = listener;
    }

    public void closeActivity() {
        Activity shown = mShown.get();
        if (shown != null && !shown.isFinishing()) {
            shown.finish();
        }
        mShown = new WeakReference<>(null);
    }
}
