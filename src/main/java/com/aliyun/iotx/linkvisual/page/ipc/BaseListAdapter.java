/*
 * Base for ListView adapters over a list of items. getView gets a row from ViewHolder.get, which
 * inflates layoutId or reuses a recycled row, then hands the holder, item and position to the
 * subclass's bindView and returns the row's view.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List<T> items;
    public final int layoutId;

    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 rather than failing.
        this.items = (items == null) ? new ArrayList<T>() : items;
        this.layoutId = layoutId;
    }

    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = getViewHolder(position, convertView, parent);
        bindView(holder, getItem(position), position);
        return holder.getItemView();
    }

    public abstract void bindView(ViewHolder holder, T obj, int position);

    public List<T> getItems() {
        // Returns the live backing list rather than a copy.
        return this.items;
    }
}
