/*
 * Base row holder with two binding overloads: one is told whether the row is last, the other gets
 * its adapter position.
 */
package com.aliyun.iot.ilop.page.ota.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Subclasses implement both, and each holder here leaves the one it doesn't use empty.
     */
    public abstract void bindData(T data, boolean isLastData);
    public abstract void bindData(T data , int position);
}
