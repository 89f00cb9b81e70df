/*
 * Base RecyclerView holder whose subclasses bind any data object, with two integer positions
 * passed to setData.
 */
package com.aliyun.iot.ilop.module.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract public class SettableViewHolder extends RecyclerView.ViewHolder {

    abstract public void setData(Object data, int i, int index);

    public SettableViewHolder(View itemView) {
        super(itemView);
    }
}
