/*
 * Base adapter that gives subclasses a LayoutInflater.
 */
package com.aliyun.iot.ilop.page.ota.base;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    public LayoutInflater inflater;

    {
        inflater = LayoutInflater.from(AApplication.getInstance());
    }
}
