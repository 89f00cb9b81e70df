/*
 * Feeds BindingStatus items to a list built from the batch_binding_list_item layout.
 * BindingStatusViewHolder draws each row, and one rotate animation is shared by every row that is
 * binding. The retry button is registered as a child click so the host can catch taps. Spinning is
 * started and stopped by convert and by the attach and detach events, because detached views lose
 * their animation.
 */
package com.aliyun.iot.ilop.module.batch;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.page.device.add.R;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public class BindingStatusAdapter extends BaseQuickAdapter<BindingStatus, BindingStatusViewHolder> {
    public Animation animation;
    public BindingStatusAdapter(@NonNull Context context, @Nullable List<BindingStatus> data) {
        super(R.layout.batch_binding_list_item, data);
        animation = AnimationUtils.loadAnimation(context, R.anim.deviceadd_add_rotate);
    }

    @Override
    public void convert(@NonNull BindingStatusViewHolder helper, BindingStatus item) {
        // Taps on tv_retry go to the adapter's child-click listener.
        helper.addOnClickListener(R.id.tv_retry);
        helper.bind(item);
        // Only BINDING (1) rows spin; any other status clears an animation left on a recycled
        // view.
        if (item.status.get() == BindingStatus.BINDING) {
            helper.startLoading(animation);

        } else {
            helper.stopLoading();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BindingStatusViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.stopLoading();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BindingStatusViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A row scrolled back into view has its spin restarted, because detaching cleared it.
        BindingStatus status = getItem(holder.getAdapterPosition());
        if (status != null && status.status.get() == BindingStatus.BINDING) {
            holder.startLoading(animation);
        }
    }
}
