/*
 * Binds a LanguageModel to a MineLanguageItem row: its name, its check mark and its divider.
 */
package com.aliyun.iot.ilop.page.mine.setting.adapter.holder;

import com.aliyun.iot.ilop.page.mine.setting.bean.LanguageModel;
import com.aliyun.iot.ilop.page.mine.view.MineLanguageItem;

public class LanguageViewHolder extends BaseViewHolder<LanguageModel> {

    public final MineLanguageItem item;

    public LanguageViewHolder(MineLanguageItem item) {
        super(item);
        this.item = item;
    }

    @Override
    public void bindData(LanguageModel data, boolean isBottom) {
        item.setTitle(data.getName());
        item.setChecked(data.isSelected());
        // The bottom row hides its underline, so the list ends without a trailing divider.
        item.showUnderLine(!isBottom);
    }
}
