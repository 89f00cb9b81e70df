/*
 * Inflates a fixed row layout into a vertical LinearLayout and keeps its four child views in
 * public fields. Setters then change only the icon, the title text, and the visibility of the dot
 * and the underline. The dot starts hidden, and callers show it after construction.
 */
package com.aliyun.iot.ilop.page.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.mine.R;

/**
 * A row of the "me" page: icon, title, a red dot for news, and a line under it.
 */
public class MineNotifyItem extends LinearLayout {

    public ImageView mIcon;
    public TextView mTitle;
    public View mNotify;
    public View mUnderLine;

    public MineNotifyItem(Context context) {
        this(context, null);
    }

    public MineNotifyItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineNotifyItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Attaches the layout to this view itself, with attachToRoot set to true, so the
        // findViewById lookups below search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.mine_notify_item, this, true);
        mIcon = findViewById(R.id.mine_notify_item_icon);
        mTitle = findViewById(R.id.mine_notify_item_title);
        mNotify = findViewById(R.id.mine_notify_item_dot);
        mUnderLine = findViewById(R.id.mine_notify_item_underline);
        // Only the dot is hidden here; the underline keeps whatever visibility the layout gives
        // it.
        showNotify(false);
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void showNotify(boolean show) {
        // GONE rather than INVISIBLE, so a hidden dot takes no room in the row.
        mNotify.setVisibility(show ? VISIBLE : GONE);
    }

    public void showUnderLine(boolean show) {
        // Same rule as the dot: a hidden underline gives up its space.
        mUnderLine.setVisibility(show ? VISIBLE : GONE);
    }
}
