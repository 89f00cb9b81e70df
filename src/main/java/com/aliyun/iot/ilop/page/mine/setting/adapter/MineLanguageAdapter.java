/*
 * Shows LanguageModel entries in a RecyclerView, building every row as a MineLanguageItem wrapped
 * in a LanguageViewHolder. setData replaces the whole list and redraws all rows. A click hands the
 * registered listener the model and its bound position, and each holder is told whether its row is
 * the last one.
 */
package com.aliyun.iot.ilop.page.mine.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.aliyun.iot.ilop.page.mine.setting.adapter.holder.BaseViewHolder;
import com.aliyun.iot.ilop.page.mine.setting.adapter.holder.LanguageViewHolder;
import com.aliyun.iot.ilop.page.mine.setting.bean.LanguageModel;
import com.aliyun.iot.ilop.page.mine.view.MineLanguageItem;

import java.util.ArrayList;
import java.util.List;

public class MineLanguageAdapter extends BaseAdapter<LanguageModel> {
    public Context mContext;
    public OnItemClickListener mItemClickListener;

    public List<LanguageModel> mList = new ArrayList<>();

    public MineLanguageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {

        // setData can store null, so a null list counts as empty instead of throwing.
        if (this.mList == null) {
            return 0;
        }
        return mList.size();
    }

    /**
     * Keeps the caller's list reference as given and redraws every row; later edits to that list
     * need another notify call.
     */
    public void setData(List<LanguageModel> data) {
        this.mList = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<LanguageModel> holder, final int position) {
        if (holder == null) {
            return;
        }
        // Set on every bind because holders are recycled; clearing it when no listener is
        // registered stops a reused row from keeping an earlier handler.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null)
                        mItemClickListener.onItemClick(mList.get(position), position);
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
        // With five items, only position 4 gets isBottom true.
        boolean isBottom = position == mList.size() - 1;
        holder.bindData(mList.get(position), isBottom);
    }

    @Override
    public BaseViewHolder<LanguageModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row is a new MineLanguageItem built from the adapter's
        // context.
        MineLanguageItem languageItem = new MineLanguageItem(mContext);
        LanguageViewHolder viewHolder = new LanguageViewHolder(languageItem);
        return viewHolder;
    }

    public interface OnItemClickListener {
        void onItemClick(LanguageModel model, int position);
    }
}
