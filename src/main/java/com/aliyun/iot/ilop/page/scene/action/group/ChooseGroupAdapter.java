/*
 * Binds control group models to list rows that show the group's name, its product image, a
 * divider, and either a check mark or a right arrow. A row click stores the row's adapter position
 * in checkedItemIndex and redraws the list. Only after that does it pass the data index (the
 * adapter position minus the header count) to the item click listener. Because checkedItemIndex
 * holds an adapter position, it differs from the data index whenever headers exist.
 */
package com.aliyun.iot.ilop.page.scene.action.group;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.modules.api.model.ControlGroupModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ChooseGroupAdapter extends BaseQuickAdapter<ControlGroupModel, BaseViewHolder> {
    /**
     * -1 means no row is checked. Any other value is an adapter position, so it includes header
     * rows.
     */
    public int checkedItemIndex = -1;
    public boolean needShowCheckImg = true;

    public ChooseGroupAdapter(@Nullable List<ControlGroupModel> data) {
        super(R.layout.scene_list_item_choose_scene, data);
    }

    public int getCheckedItemIndex() {
        return checkedItemIndex;
    }

    public void setCheckedItemIndex(int checkedItemIndex) {
        this.checkedItemIndex = checkedItemIndex;
        // Redraws every row, so the row checked before also loses its mark.
        notifyDataSetChanged();
    }

    /**
     * 显示正常的选中的对号,如果为false将显示右边箭头
     */
    public void setNeedShowCheckImg(boolean needShowCheckImg) {
        // Does not refresh the list, so it only affects rows bound after the call.
        this.needShowCheckImg = needShowCheckImg;
    }

    @Override
    public void convert(final BaseViewHolder helper, ControlGroupModel item) {
        if (needShowCheckImg) {
            // The mark is visible only on the row whose adapter position equals checkedItemIndex.
            helper.setVisible(R.id.choose_scene_check_iv, helper.getAdapterPosition() == checkedItemIndex);
            helper.setGone(R.id.right_img, false);
        } else {
            helper.setGone(R.id.choose_scene_check_iv, false);
            helper.setGone(R.id.right_img, true);
        }
        helper.setText(R.id.choose_scene_tv, item.getName());
        // Set on every bind because RecyclerView reuses item views across positions.
        helper.itemView.setAlpha(1);

        ImageView tipImg = helper.getView(R.id.choose_scene_iv);

        // The same no-icon image is shown while the image loads and when loading fails.
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.scene_no_icon_img)
                .error(R.drawable.scene_no_icon_img);

        Glide.with(tipImg.getContext())
                .load(item.getProductImage())
                .apply(options)
                .into(tipImg);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position is read when the click happens, not when the row is bound, so a row
                // that has moved reports where it is now.
                int position = helper.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                // Rejects rows past the data, such as a footer. For example, with 1 header and 5
                // items, position 6 gives 6 - 1 = 5, which is at least 5, so the click is ignored.
                if (position - getHeaderLayoutCount() >= mData.size()) {
                    return;
                }

                checkedItemIndex = position;
                notifyDataSetChanged();

                // 事件需要在修改列表后发出
                if (getOnItemClickListener() != null) {
                    getOnItemClickListener().onItemClick(ChooseGroupAdapter.this, view, position - getHeaderLayoutCount());
                }
            }
        });
        // 为最后一个取消分割线
        if (helper.getAdapterPosition() == mData.size() + getHeaderLayoutCount() - 1) {
            helper.setVisible(R.id.choose_scene_divider, false);
        } else {
            helper.setVisible(R.id.choose_scene_divider, true);
        }
    }
}
