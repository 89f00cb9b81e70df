/*
 * List-row FrameLayout that inflates a single-image layout into itself and lets callers change the
 * picture by drawable resource id.
 */
package com.aliyun.iot.ilop.page.page_third_party_service.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.page.page_third_party_service.R;

/**
 * 我的-第三方服务 列表item
 */
public class TPListItem extends FrameLayout {

    public ImageView imageView;

    /**
     * Private and run from each constructor, so imageView is bound before setImageView can be
     * called; this view becomes the parent of the inflated layout.
     */
    private void init() {
        FrameLayout.inflate(getContext(), R.layout.ilop_mine_tp_list_item, this);
        imageView = (ImageView) this.findViewById(R.id.mine_to_list_item_iv);
    }

    /**
     * Takes a resource id, not a bitmap; the image is loaded from resources when this is called.
     */
    public void setImageView(@DrawableRes int res) {
        imageView.setImageResource(res);
    }

    public TPListItem(@NonNull Context context) {
        super(context);
        init();
    }

    public TPListItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TPListItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
