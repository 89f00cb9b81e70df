/*
 * Keeps the adapter's own list of items and maps RecyclerView's callbacks onto it: each new holder
 * gets its click and long-click handlers once, and binding looks up the item at the position and
 * hands it to the subclass. setItems replaces the list and redraws everything, while addItems and
 * removeItem change it in place with narrow change notices so rows animate. The state field is
 * only stored here; setState redraws only when asked, for subclasses that show it.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items for the paged list pages: subclasses create and bind
 * the rows, this class keeps the items, the list's loading state and the row click listeners.
 */
public abstract class RecyclerListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener2 {
        void onItemClick(int position, long record_id);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position, long record_id);
    }

    public Context context;
    public LayoutInflater inflater;
    public List<T> items = new ArrayList<>();
    /**
     * The list's loading state as the list page sets it (refreshed, loading more, refreshing, ...).
     */
    public int state;
    public OnItemClickListener2 onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;

    public RecyclerListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Called for every bound row with the item already fetched from items, and its position passed
     * as offset.
     */
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, T data, int offset);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = onCreateItemViewHolder(parent, viewType);
        // a row's views find their holder by the row's tag
        holder.itemView.setTag(holder);
        // The position is read when the click happens, not when the holder was made, so it stays
        // right after inserts and removals; NO_POSITION (a row being removed or data not yet laid
        // out) is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(position, holder.getItemId());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (onItemLongClickListener == null || position == RecyclerView.NO_POSITION) {
                    // Returning false leaves the long press unconsumed, so the view treats it as
                    // not handled.
                    return false;
                }
                onItemLongClickListener.onItemLongClick(position, holder.getItemId());
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getDataSize() {
        return items.size();
    }

    public T getItem(int position) {
        // Out-of-range positions, such as -1 or size, give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public List<T> getItems() {
        // Hands out the live list; changing it directly needs a notify call afterwards.
        return items;
    }

    public void setItems(List<T> items) {
        // Copies the given elements into the adapter's own list, so passing null just empties it.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        if (items != null && !items.isEmpty()) {
            int start = this.items.size();
            this.items.addAll(items);
            // New items go to the end: with 10 rows and 5 added, rows 10 to 14 are announced.
            notifyItemRangeInserted(start, items.size());
        }
    }

    /** Takes the item at this position out of the list (the plan list's deleted plan). */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setState(int state, boolean notify) {
        this.state = state;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }
}
