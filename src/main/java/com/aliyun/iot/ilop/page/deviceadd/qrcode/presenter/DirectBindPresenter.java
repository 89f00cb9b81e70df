/*
 * Presenter that binds a device directly. start shows progress, starts the timer and calls
 * bindDevice; retry clears the token, pops back to the SSID/password screen's entry, restarts the
 * timer, shows progress and binds again. On timeout it reports code 999304 with an empty message
 * through the fail fragment, and cancelProvision does nothing.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter;

import com.aliyun.iot.ilop.page.deviceadd.qrcode.InputSsidPasswordFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.ProvisionActivity;

public class DirectBindPresenter extends Presenter {

    public static final String TAG = "provision-" + DirectBindPresenter.class.getSimpleName();

    public DirectBindPresenter(ProvisionActivity activity) {
        super(activity);
    }

    @Override
    public void start() {
        addProgressFragment(false,jumpType);
        startTimer();
        bindDevice();
    }

    @Override
    public void cancelProvision() {
    }

    @Override
    public void onRetry() {
        super.onRetry();
        mModel.token = "";//重试时清掉token
        mActivity.popBackStackImmediateToEntryWith(InputSsidPasswordFragment.class.getSimpleName());
        // The timer is stopped before it starts again so the timeout is measured from this retry.
        stopTimer();
        startTimer();
        addProgressFragment(jumpType);
        bindDevice();
    }

    @Override
    public void onTimeout(int opCode) {
        super.onTimeout(opCode);
        mErrorCode = "999304";//绑定超时
        mErrorMsg = "";
        mActivity.addFailFragment(mErrorCode ,mErrorMsg);
    }
}
