/*
 * Abstract RecyclerView adapter base for holders typed by item type, sharing one inflater built
 * from the application instance.
 */
package com.aliyun.iot.ilop.page.mine.setting.adapter;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.mine.setting.adapter.holder.BaseViewHolder;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    public LayoutInflater inflater = LayoutInflater.from(AApplication.getInstance());

}
