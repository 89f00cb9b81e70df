package com.aliyun.iot.ilop.page.device.mesh.scene.device;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.device.mesh.data.SelectDeviceData;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the page that picks what a mesh scene task is set on: items are picked one by one or all
 * at once; an item another task is set on already (in use) is never picked.
 */
public abstract class BaseDeviceSelectAdapter<T extends SelectDeviceData>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<T> list = new ArrayList<>();
    public ItemClick itemClick;

    public BaseDeviceSelectAdapter(List<T> list) {
        if (list != null) {
            this.list.addAll(list);
        }
    }

    public interface ItemClick {
        void onItemClick(int position);
    }

    public void setItemClick(ItemClick itemClick) {
        this.itemClick = itemClick;
    }

    public List<T> getList() {
        return list;
    }

    public void updataList(List<T> list) {
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public boolean isUse(int position) {
        return list.get(position).isUse();
    }

    public void selectItem(int position) {
        T item = list.get(position);
        item.setSelect(!item.isSelect());
        notifyItemChanged(position);
    }

    /**
     * Whether every item not in use is picked (and there is one).
     */
    public boolean isSelectAll() {
        boolean any = false;
        for (T item : list) {
            if (item.isUse()) {
                continue;
            }
            if (!item.isSelect()) {
                return false;
            }
            any = true;
        }
        return any;
    }

    public void clickAll(boolean select) {
        for (T item : list) {
            if (!item.isUse()) {
                item.setSelect(select);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * How many devices the picked items hold.
     */
    public abstract int getSelectCount();

    public void onItemClicked(int position) {
        if (itemClick != null && position >= 0 && position < getItemCount()) {
            itemClick.onItemClick(position);
        }
    }
}
