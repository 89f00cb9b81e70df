package com.aliyun.iot.ilop.page.scene.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;

/**
 * A row of the scene lists. update() binds the row's data; a click on the row's own buttons goes to
 * mOnItemClickListener with that data.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public interface OnItemClickListener {
        void onItemClick(View view, Serializable data);
    }

    public Serializable mData;
    public int mPosition;
    public OnItemClickListener mOnItemClickListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract int getLayoutId();

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void update(Serializable serializable, int position) {
        mData = serializable;
        mPosition = position;
    }
}
