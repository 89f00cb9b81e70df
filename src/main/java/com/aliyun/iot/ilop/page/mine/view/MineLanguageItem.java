/*
 * Row view of the language list that inflates its own layout, so a holder can use it directly as
 * itemView; the holder then sets the title, the check mark and whether the divider shows.
 */
package com.aliyun.iot.ilop.page.mine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.page.mine.R;

/**
 * A row of the language list: the language's name and a check mark on the chosen one.
 */
public class MineLanguageItem extends LinearLayout {

    public TextView mTitle;
    public ImageView mChecked;
    public View mUnderLine;

    public MineLanguageItem(Context context) {
        this(context, null);
    }

    public MineLanguageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // RecyclerView.LayoutParams make the row fill the list's width when it becomes a holder's
        // itemView.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Attaching to this view puts the layout's children inside it, so the lookups below find
        // them.
        LayoutInflater.from(context).inflate(R.layout.mine_language_item, this, true);
        mTitle = findViewById(R.id.mine_language_item_title);
        mChecked = findViewById(R.id.mine_language_item_checked);
        mUnderLine = findViewById(R.id.mine_language_item_underline);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setChecked(boolean checked) {
        // INVISIBLE rather than GONE keeps the mark's space, so titles stay aligned whether or not
        // they are checked.
        mChecked.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    public void showUnderLine(boolean show) {
        // GONE removes the underline's space entirely on the bottom row.
        mUnderLine.setVisibility(show ? VISIBLE : GONE);
    }
}
