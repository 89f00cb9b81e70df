/*
 * Shows one step of a device-adding progress list: a status icon next to a message, both restyled
 * from a ProgressStatusItemBean. setStatus stores the bean and calls updateStatus. updateStatus
 * picks the icon size, drawable and text colour from the bean's status, and spins the icon with a
 * rotate animation only while the step is PROGRESSING. Side margins keep every icon inside a slot
 * of fixed width, so small dots and full icons line up down the list. Callers that change the
 * stored bean in place can call updateStatus again to redraw it.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.entity.ProgressStatusItemBean;
import com.aliyun.iot.utils.DensityUtil;

public class ProgressStatusView extends FrameLayout {

    public ImageView mImageView;
    public TextView mTvMessage;

    public RotateAnimation mAnimation;
    public ProgressStatusItemBean mStatusItemBean;

    public ProgressStatusView(@NonNull Context context) {
        this(context, null);
    }

    public ProgressStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as defStyleAttr, so the three-argument constructor always does the inflation
        // and view setup.
        this(context, attrs, -1);
    }

    public ProgressStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With attachToRoot true, the layout is added under this FrameLayout, and the returned
        // view is this view itself, which initView then searches.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_add_device_progress_status_item, this, true);

        initView(root);
    }

    private void initView(View root) {

        mImageView = root.findViewById(R.id.img_status);
        mTvMessage = root.findViewById(R.id.tv_status);

        // The cast requires device_add_item_loading to be a rotate animation; the linear
        // interpolator keeps the spin at a constant speed.
        mAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.device_add_item_loading);

        mAnimation.setInterpolator(new LinearInterpolator());
    }

    private void setImageViewHeightAndDrawable(int imgHeight, @DrawableRes int drawableRes) {

        // The largest icon size sets the slot width that every icon is centred in.
        int maxHeight = DensityUtil.dip2px(getContext(), 14);

        // The cast requires the icon's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
        params.height = imgHeight;
        params.width = imgHeight;
        // Margins make up the difference to the largest size. With sizes 4 and 14 in the same
        // units, a small dot gets (14 - 4) / 2 = 5 on each side and a full icon gets 0.
        params.leftMargin = params.rightMargin = (maxHeight - imgHeight) / 2;
        mImageView.setLayoutParams(params);

        mImageView.setImageResource(drawableRes);
    }

    public ProgressStatusItemBean getStatusItemBean() {
        return mStatusItemBean;
    }

    public void setStatus(ProgressStatusItemBean statusItemBean) {

        // A null bean is ignored and the previous status stays on screen.
        if (statusItemBean == null) {
            return;
        }

        mStatusItemBean = statusItemBean;

        updateStatus();
    }

    public void updateStatus() {

        // Guards calls made before any bean was set.
        if (mStatusItemBean == null) {
            return;
        }

        // Cancelling first stops a spin left over from an earlier PROGRESSING state, since only
        // that case starts it again.
        mAnimation.cancel();

        ProgressStatusItemBean.Status status = mStatusItemBean.getStatus();

        // These defaults (a small dot, the pre-step drawable and grey text) apply to any status
        // not listed below.
        int imgHeight = DensityUtil.dip2px(getContext(), 4);
        int imgRes = R.drawable.img_device_add_step_pre;
        int textColor = ContextCompat.getColor(getContext(), R.color.component_color_999999);

        switch (status) {

            case PROGRESSING:
                imgHeight = DensityUtil.dip2px(getContext(), 14);
                mImageView.startAnimation(mAnimation);
                imgRes = R.drawable.img_device_add_step_adding;
                textColor = ContextCompat.getColor(getContext(), R.color.deviceadd_color_0097FF);
                break;

            case FINSDHED:
                imgRes = R.drawable.img_device_add_step_ok;
                imgHeight = DensityUtil.dip2px(getContext(), 14);
                textColor = ContextCompat.getColor(getContext(), R.color.deviceadd_color_0097FF);
                break;

            // AP_FAIL enlarges the icon but keeps the grey default text colour.
            case AP_FAIL:
                imgRes = R.drawable.img_device_add_ap_fail_step;
                imgHeight = DensityUtil.dip2px(getContext(), 14);
                break;

            default:
                break;
        }

        setImageViewHeightAndDrawable(imgHeight, imgRes);

        mTvMessage.setTextColor(textColor);

        // The message is taken from the bean on every update, so changes to it show up on the next
        // call.
        mTvMessage.setText(mStatusItemBean.getMessage());
    }
}
