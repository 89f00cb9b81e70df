/*
 * Base activity for device-add screens. It implements DeviceBaseView with a tinted loading overlay
 * and centered toasts. It also wires LinkStatusView error states to the retry hook. Subclasses
 * override retry(), which does nothing here, to reload when the user taps the error view's retry
 * button.
 */
package com.aliyun.iot.ilop.module.base;

import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.BaseActivity;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iot.link.ui.component.statusview.AbstractStatusView;
import com.aliyun.iot.link.ui.component.statusview.LinkStatusView;

/**
 * 设备添加页面基本实现类
 */
public abstract class DeviceAddBaseActivity extends BaseActivity implements com.aliyun.iot.ilop.module.base.DeviceBaseView {


    @Override
    public void showLoading() {
        // The overlay is tinted with the color_custom_action resource, read through the
        // application's resources.
        LoadingCompact.showLoading(this, AApplication.getInstance().getResources().getColor(R.color.color_custom_action));
    }

    @Override
    public void hideLoading() {
        LoadingCompact.dismissLoading(this, true);
    }

    @Override
    public void showToast(String message) {
        LinkToast.makeText(this, message)
                .setGravity(Gravity.CENTER)
                .show();
    }

    @Override
    public void showToast(int messageId) {
        LinkToast.makeText(this, getString(messageId))
                .setGravity(Gravity.CENTER)
                .show();
    }

    /**
     * Invoked by the retry listeners installed in initStatusView and upDataStatusView; it does
     * nothing unless a subclass overrides it.
     */
    public void retry() {

    }

    /**
     * Sets the retry tint and the default load-error text and retry label. A null view is ignored.
     */
    public void initStatusView(LinkStatusView linkStatusView) {
        if (null != linkStatusView) {
            linkStatusView.setErrorRetryTint(ContextCompat.getColor(this, R.color.color_custom_action));
            linkStatusView.setDefaultErrorView(R.string.component_load_error, R.string.component_retry, new AbstractStatusView.OnRetryListener() {
                @Override
                public void onRetry(View view) {
                    retry();
                }
            });
        }
    }

    /**
     * Replaces the error text with a caller-supplied message. Unlike initStatusView it does not
     * set the retry tint, so call initStatusView first if the tint is wanted.
     */
    public void upDataStatusView(LinkStatusView linkStatusView, String error) {
        if (null != linkStatusView) {
            linkStatusView.setDefaultErrorView(error, getResources().getString(R.string.component_retry), new AbstractStatusView.OnRetryListener() {
                @Override
                public void onRetry(View view) {
                    retry();
                }
            });
        }
    }
}
