package com.aliyun.iot.ilop.page.mine.setting.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of the settings lists that shows one item; the last row is told it is the bottom one.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindData(T data, boolean isBottom);
}
