/*
 * Draws one binding row: the product name, a MAC line, and exactly one of four state views chosen
 * by the status value. bind hides all four first, so a recycled row never keeps the view of a
 * previous state. startLoading and stopLoading run the spin animation on the progress icon.
 */
package com.aliyun.iot.ilop.module.batch;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aliyun.iot.ilop.page.device.add.R;
import com.chad.library.adapter.base.BaseViewHolder;

public class BindingStatusViewHolder extends BaseViewHolder {
    public final View loadingView;
    public final View retryView;
    public final TextView errorView;
    public final View readyView;

    public BindingStatusViewHolder(View view) {
        super(view);
        loadingView = view.findViewById(R.id.iv_progress);
        retryView = view.findViewById(R.id.tv_retry);
        readyView = view.findViewById(R.id.tv_ready);
        errorView = view.findViewById(R.id.tv_error);
        // The no-retry label is shown with every ASCII period and every ideographic full stop
        // removed.
        String unretry = view.getResources().getString(R.string.deviceadd_error_retry_noretry);
        String  newUnRetyr = unretry.replace(".","");
        String realUnRetry  = newUnRetyr.replace("。","");
        errorView.setText(realUnRetry);


    }

    /**
     * Builds the MAC line for failed rows. With errorCode "E1" it reads the MAC, then " / ", then
     * the error-code label followed by "E1". With a null or empty errorCode it is the MAC alone.
     */
    private void setError(@NonNull BindingStatus item) {
        String content = "";
        String mac = item.device.getMac();
        content = mac;
        String errCode = " / " + itemView.getResources().getString(R.string.native_device_error_code) + item.errorCode;
        if (!TextUtils.isEmpty(item.errorCode)) {
            content = mac + errCode;
        }
        setText(R.id.tv_mac, content);

    }


    public void bind(@NonNull BindingStatus item) {
        setText(R.id.tv_dn, item.device.getProductName());
        // Any negative status, such as ERROR (-1), shows the error code in the MAC line.
        if (item.status.get() < 0) {
            setError(item);

        } else {
            setText(R.id.tv_mac, item.device.getMac());
        }
        loadingView.setVisibility(View.GONE);
        readyView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // IDLE or PENDING (0) shows ready, BINDING (1) shows loading, and ERROR (-1) shows retry.
        // Every other value, including the 200 stored on success, shows errorView.
        switch (item.status.get()) {
            case BindingStatus.IDLE:
                readyView.setVisibility(View.VISIBLE);
                break;
            case BindingStatus.BINDING:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case BindingStatus.ERROR:
                retryView.setVisibility(View.VISIBLE);
                break;
            default:
                errorView.setVisibility(View.VISIBLE);
        }
    }

    public void startLoading(@NonNull Animation animation) {
        // The adapter shares one Animation across rows, so it is reset before each start.
        animation.reset();
        final View loading = itemView.findViewById(R.id.iv_progress);
        if (null != loading) {
            loading.startAnimation(animation);
        }
    }

    public void stopLoading() {
        final View loading = itemView.findViewById(R.id.iv_progress);
        if (null != loading) {
            loading.clearAnimation();
        }
    }
}
