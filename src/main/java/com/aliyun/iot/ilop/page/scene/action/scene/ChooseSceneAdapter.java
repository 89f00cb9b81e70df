/*
 * Binds each Intelligence row in convert. checkedItemIndex holds the adapter position of the
 * chosen row, header rows included. A click on an enabled row moves the check, rebinds every row,
 * then calls the item click listener with the data index, header count subtracted.
 * needShowCheckImg switches between check-mark mode and arrow mode.
 */
package com.aliyun.iot.ilop.page.scene.action.scene;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Rows of scenes or automations to choose from: icon and name, a check mark on the chosen row (or an
 * arrow on every row). A scene whose enable is false is shown dimmed and cannot be chosen (it is
 * already a task of the scene being made).
 */
public class ChooseSceneAdapter extends BaseQuickAdapter<Intelligence, BaseViewHolder> {
    /**
     * An adapter position, not a data index: with one header, the third item is 3. -1 checks no
     * row.
     */
    public int checkedItemIndex = -1;
    public boolean needShowCheckImg = true;

    public ChooseSceneAdapter(@Nullable List<Intelligence> data) {
        super(R.layout.scene_list_item_choose_scene, data);
    }

    public int getCheckedItemIndex() {
        return checkedItemIndex;
    }

    public void setCheckedItemIndex(int checkedItemIndex) {
        this.checkedItemIndex = checkedItemIndex;
        // A full rebind is needed so the previously checked row loses its mark.
        notifyDataSetChanged();
    }

    public void setNeedShowCheckImg(boolean needShowCheckImg) {
        // Does not refresh, so it only affects rows bound afterwards; set it before the data is
        // shown.
        this.needShowCheckImg = needShowCheckImg;
    }

    @Override
    public void convert(final BaseViewHolder helper, final Intelligence item) {
        if (needShowCheckImg) {
            helper.setVisible(R.id.choose_scene_check_iv, helper.getAdapterPosition() == checkedItemIndex);
            helper.setGone(R.id.right_img, false);
        } else {
            helper.setGone(R.id.choose_scene_check_iv, false);
            helper.setGone(R.id.right_img, true);
        }
        helper.setText(R.id.choose_scene_tv, item.name);
        // Disabled items are drawn at half opacity, and the click guard below ignores them.
        helper.itemView.setAlpha(item.enable ? 1f : 0.5f);

        ImageView iconImg = helper.getView(R.id.choose_scene_iv);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.scene_no_icon_img)
                .error(R.drawable.scene_no_icon_img);
        // The same image serves as placeholder and error image, so a missing or failed icon still
        // shows the default.
        Glide.with(iconImg.getContext())
                .load(item.icon)
                .apply(options)
                .into(iconImg);
        // Set on every bind. The position is read at click time because a recycled holder may have
        // moved.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = helper.getAdapterPosition();
                // Ignores clicks while the holder has no position, on positions past the data rows
                // such as a footer, and on disabled items.
                if (position == RecyclerView.NO_POSITION || position - getHeaderLayoutCount() >= mData.size() || !item.enable) {
                    return;
                }
                checkedItemIndex = position;
                notifyDataSetChanged();
                if (getOnItemClickListener() != null) {
                    // Example: position 3 with one header passes data index 2.
                    getOnItemClickListener().onItemClick(ChooseSceneAdapter.this, view, position - getHeaderLayoutCount());
                }
            }
        });
        // Hides the divider on the last data row. With 5 items and 1 header, that row is position
        // 5 + 1 − 1 = 5.
        helper.setVisible(R.id.choose_scene_divider, helper.getAdapterPosition() != mData.size() + getHeaderLayoutCount() - 1);
    }
}
