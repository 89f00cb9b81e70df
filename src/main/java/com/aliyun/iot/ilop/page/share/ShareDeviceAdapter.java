/*
 * Binds a list of ShareDevice records to rows whose layout depends on each record's owned value: 1
 * gives a MyDeviceViewHolder with a choice icon, and any other value gives a
 * SharedDeviceViewHolder. In MULTI mode, selection lives in checkStates, keyed by adapter
 * position, together with a running selectedCount capped at MAX_SELECTED_COUNT. setChoiceType,
 * setList and clearList all wipe that selection state, so selection does not carry over a mode or
 * data change. Click, choice and long-click events reach the host through the three listener
 * interfaces, and these are wired again on every bind.
 */
package com.aliyun.iot.ilop.page.share;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.ilop.page.share.pojo.ShareDevice;
import com.aliyun.iot.ilop.share.R;
import com.aliyun.iot.link.ui.component.LinkToast;

import java.util.ArrayList;
import java.util.List;

public class ShareDeviceAdapter extends RecyclerView.g<RecyclerView.c0> {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }

    public interface OnItemChoiceClickListener {
        void onItemChoiceClick(int position, boolean select);
    }

    /**
     * Holds the caller's list object itself, because setList assigns the reference rather than
     * copying it, so clearList empties whatever list the caller passed in.
     */
    public List<ShareDevice> list = new ArrayList<>();
    public Context context;
    public OnItemClickListener onItemClickListener;
    public OnItemChoiceClickListener onItemChoiceClickListener;
    public OnItemLongClickListener onItemLongClickListener;

    /**
     * SINGLE by default; only MULTI changes binding, turning taps on owned rows into check toggles
     * and dropping long-click handling.
     */
    public MyDeviceViewHolder.ChoiceType choiceType = MyDeviceViewHolder.ChoiceType.SINGLE;
    public int selectedCount = 0;
    public static final int MAX_SELECTED_COUNT = 20;
    public SparseBooleanArray checkStates = new SparseBooleanArray();

    public ShareDeviceAdapter(Context context){
        this.context = context;
    }

    /**
     * Clears the selected flag on every item as well as checkStates, so rows rebound in the new
     * mode start unchecked.
     */
    public void setChoiceType(MyDeviceViewHolder.ChoiceType type) {
        this.choiceType = type;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelected(false);
        }
        this.selectedCount = 0;
        this.checkStates.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemChoiceClickListener(OnItemChoiceClickListener onItemChoiceClickListener) {
        this.onItemChoiceClickListener = onItemChoiceClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public List<ShareDevice> getList() {
        return list;
    }

    /**
     * A null list is ignored and leaves the current rows and selection untouched.
     */
    public void setList(List<ShareDevice> deviceList) {
        if (deviceList == null) {
            return;
        }
        this.selectedCount = 0;
        this.checkStates.clear();
        this.list = deviceList;
        notifyDataSetChanged();
    }

    /**
     * Appends and reports only the new range: with 20 existing rows and 20 new ones, start is 20
     * and positions 20 to 39 are notified, so existing rows are not rebound.
     */
    public void addList(List<ShareDevice> result) {
        if (result == null) {
            return;
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        int start = list.size();
        list.addAll(result);

        notifyItemRangeInserted(start, result.size());
    }

    public void clearList() {
        list.clear();
        selectedCount = 0;
        checkStates.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The owned value doubles as the view type; onCreateViewHolder maps 1 to the choice
        // layout, and 0, 2 or any other value to the shared layout, which matches the casts below.
        return list.get(position).getOwned();
    }

    @Override
    public void onBindViewHolder(RecyclerView.c0 holder, int position) {
        // The position is read back from the holder, and p below captures it, so the click
        // handlers report the position as of this bind.
        position = holder.getAdapterPosition();
        int type = getItemViewType(position);

        switch (type) {
            case 1:
                MyDeviceViewHolder viewHolder = (MyDeviceViewHolder) holder;
                // A row absent from checkStates counts as unchecked.
                boolean isChecked = checkStates.get(position, false);
                viewHolder.ivChoice.setImageResource(isChecked ? R.drawable.ilop_share_device_item_choice : R.drawable.ilop_share_device_item_unchoice);
                viewHolder.setChoiceState(choiceType);
                viewHolder.update(list.get(position), position == 0);
                break;
            case 0:
            default:
                ((SharedDeviceViewHolder) holder).update(list.get(position), position == 0);
                break;
        }

        final int p = position;
        if (type == 1 && choiceType == MyDeviceViewHolder.ChoiceType.MULTI) {
            final MyDeviceViewHolder deviceViewHolder = (MyDeviceViewHolder) holder;
            deviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice listener hears the requested state before the limit check, so it
                    // is also told about a selection that is then refused.
                    boolean select = !checkStates.get(p, false);
                    if (onItemChoiceClickListener != null) {
                        onItemChoiceClickListener.onItemChoiceClick(p, select);
                    }

                    // With 20 rows already checked, tapping a 21st unchecked row shows the limit
                    // toast and leaves checkStates, the icon and the count unchanged; unchecking
                    // is never blocked.
                    if (select && selectedCount == MAX_SELECTED_COUNT) {
                        LinkToast.makeText(v.getContext(), R.string.share_max_tip).show();
                        return;
                    }

                    checkStates.put(p, select);

                    deviceViewHolder.ivChoice.setImageResource(select ? R.drawable.ilop_share_device_item_choice : R.drawable.ilop_share_device_item_unchoice);
                    if (select) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                }
            });
        } else {
            // Rows that are not toggles only forward the tap; if no item click listener is set,
            // the tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(p);
                    }
                }
            });
        }

        // Holders are reused across positions, so when a long-click handler should not apply it is
        // cleared explicitly rather than left over from an earlier bind.
        if (onItemLongClickListener != null && choiceType != MyDeviceViewHolder.ChoiceType.MULTI) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemLongClickListener.onItemLongClick(p);
                    return true;
                }
            });
        } else {
            holder.itemView.setOnLongClickListener(null);
        }
    }

    @Override
    public RecyclerView.c0 onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            default:
            case 0:
                // Inflated with a null parent, so the layout_ attributes on the item's root are
                // not applied against the list.
                View sharedDeviceItemView = LayoutInflater.from(context).inflate(R.layout.share_shared_device_list_recycle_item, null);
                return new SharedDeviceViewHolder(sharedDeviceItemView);
            case 1:
                View myDeviceItemView = LayoutInflater.from(context).inflate(R.layout.share_my_device_list_recycle_item, null);
                return new MyDeviceViewHolder(myDeviceItemView);
            case 2:
                // Type 2 reuses the shared-device layout and holder, so it renders the same as
                // type 0.
                View managerDeviceItemView = LayoutInflater.from(context).inflate(R.layout.share_shared_device_list_recycle_item, null);
                return new SharedDeviceViewHolder(managerDeviceItemView);
        }
    }
}
