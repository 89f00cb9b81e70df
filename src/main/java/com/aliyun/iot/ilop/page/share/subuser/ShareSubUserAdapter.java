/*
 * Adapter for the shared-user list. setList installs the given users and appends one AddShareUser
 * row, so the list is never empty once set. getItemViewType picks a holder type by the element's
 * class, onCreateViewHolder inflates the matching layout, and onBindViewHolder binds it. The
 * optional long-click listener is attached to every row, the add-user row included, and receives
 * the bound position.
 */
package com.aliyun.iot.ilop.page.share.subuser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.share.pojo.AddShareUser;
import com.aliyun.iot.ilop.page.share.pojo.SubUser;
import com.aliyun.iot.ilop.share.R;

import java.util.ArrayList;
import java.util.List;

public class ShareSubUserAdapter extends RecyclerView.Adapter {
    /**
     * These view types come from getItemViewType and are switched on when holders are created and
     * bound.
     */
    public static final int SHARE_NORMAL_USER = 1;
    public static final int SHARE_ADD_USER = 2;

    public Context context;
    public String iotId;
    public List list;
    public OnItemLongClickListener onItemLongClickListener;

    public ShareSubUserAdapter(Context context) {
        this.context = context;
    }

    public ShareSubUserAdapter(Context context, String iotId) {
        this.context = context;
        this.iotId = iotId;
    }

    @Override
    public int getItemCount() {
        // Before the first setList the list is null and no rows exist, which also keeps
        // getItemViewType from reading it.
        if (list == null) {
            return 0;
        } else {
            ILog.i("ShareSubUserAdapter", "getItemCount() - size: " + list.size());
            return list.size();
        }
    }

    public List getList() {
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        // 默认加一个item显示分享新用户
        if (list.get(position) instanceof SubUser) {
            return SHARE_NORMAL_USER;
        } else if (list.get(position) instanceof AddShareUser) {
            return SHARE_ADD_USER;
        } else {
            return SHARE_NORMAL_USER;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
        switch (getItemViewType(position)) {
            case SHARE_NORMAL_USER: {
                // The first row hides its cutline through the isFirst flag.
                SubUser subUser = (SubUser) list.get(position);
                ((ShareSubUserViewHolder) viewholder).update(subUser, position == 0);
                break;
            }

            case SHARE_ADD_USER: {
                // The divider shows only when users precede this row: two users plus the add row
                // give size 3, so it is visible; an empty result gives size 1, so it is gone.
                final AddShareUser addShareUser = (AddShareUser) list.get(position);
                ((ShareAddShareUserViewHolder) viewholder).update(addShareUser);
                ((ShareAddShareUserViewHolder) viewholder).setDivisionVisible(list.size() > 1 ? View.VISIBLE : View.GONE);
                break;
            }
        }

        if (onItemLongClickListener != null) {
            viewholder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // position is the value captured at bind time.
                    onItemLongClickListener.onItemLongClick(position);
                    return true;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int type) {
        switch (type) {
            case SHARE_NORMAL_USER: {
                View v = LayoutInflater.from(context).inflate(R.layout.share_sub_user_list_recycler_item, null);
                return new ShareSubUserViewHolder(v);
            }

            case SHARE_ADD_USER: {
                ILog.e("ShareSubUserAdapter", "size: " + list.size());
                View v = LayoutInflater.from(context).inflate(R.layout.share_add_share_user_list_recycler_item, null);

                ShareAddShareUserViewHolder vh = new ShareAddShareUserViewHolder(v);
                vh.setDivisionVisible(list.size() > 1 ? View.VISIBLE : View.GONE);
                return vh;
            }
        }

        // Reached only for a type outside the two constants.
        return null;
    }

    /**
     * @param list shared users; an add-user item is appended after them
     */
    public void setList(List list) {
        // The previous list is cleared first. When a new list is passed, it replaces the field and
        // the add-user item is appended to that same list object, so the caller's list grows by
        // one.
        if (this.list == null) {
            this.list = new ArrayList();
        }
        this.list.clear();
        if (list != null) {
            this.list = list;
        }

        AddShareUser addShareUser = new AddShareUser();
        addShareUser.setIotId(iotId);
        this.list.add(addShareUser);
        // This is a full refresh; no per-item change notifications are used.
        notifyDataSetChanged();
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
}
