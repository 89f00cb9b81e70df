/*
 * Holds one inflated row for list adapters. The holder sets itself as the row view's tag, so get
 * can reuse it for a recycled convertView, and findView caches each child lookup by id.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewHolder {
    public View itemView;
    public int position;

    @SuppressWarnings("unchecked")
    public final SparseArray<View> views = new SparseArray();

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);

        this.position = position;

        // The tag is how get recovers this holder from a recycled view.
        this.itemView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // A reused holder keeps the position it had when it was created.
        return (ViewHolder) convertView.getTag();
    }

    public <T extends View> T findView(int id) {
        View v = this.views.get(id);
        if (v == null) {
            // A missing id caches null, so later calls search the view again.
            v = this.itemView.findViewById(id);
            this.views.put(id, v);
        }
        return (T) v;
    }

    public View getItemView() {
        return this.itemView;
    }

    public void setText(int id, String value) {
        // The view must be a TextView, or the cast fails with ClassCastException.
        TextView view = this.findView(id);
        view.setText(value);
    }
}
