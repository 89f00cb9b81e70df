/*
 * Builds one list row entirely in code: a horizontal strip with a 40dp square image and a title
 * that fills the rest, then a one-pixel divider below it. Callers fill the row through setTitle,
 * showDeviceImage and showUnderLine, or through the public view fields. Every dp size passes
 * through dp(), which scales by the screen density.
 */
package com.aliyun.iot.ilop.page.ota.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.page.ota.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * A row of the update list: the device's picture and name, and a line under it.
 */
public class MineOTAListItem extends LinearLayout {
    public ImageView mImage;
    public TextView mTitle;
    public View mUnderLine;

    public MineOTAListItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp(16);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, dp(12), padding, dp(12));
        mImage = new ImageView(context);
        row.addView(mImage, new LayoutParams(dp(40), dp(40)));
        mTitle = new TextView(context);
        mTitle.setTextColor(getResources().getColor(R.color.component_color_333333));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitle.setPadding(padding, 0, 0, 0);
        // Zero width with weight 1 makes the title take whatever width the image leaves, so long
        // text wraps instead of pushing the image off the row.
        row.addView(mTitle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(row);
        mUnderLine = new View(context);
        mUnderLine.setBackgroundColor(getResources().getColor(R.color.component_color_1A666666));
        // The height of 1 is in raw pixels, not dp, so the divider stays one pixel thick on every
        // screen density.
        LayoutParams line = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // The margin equals the row's side padding, so the divider starts under the image's left
        // edge rather than at the edge of the screen.
        line.leftMargin = padding;
        addView(mUnderLine, line);
    }

    /**
     * Multiplies by the density and truncates. At density 2.625, 16 gives 42 and 12 gives 31 (31.5
     * cut down).
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void showDeviceImage(String url) {
        // The default device icon shows until the image arrives. Loading into mImage again
        // replaces any earlier request on that view, which matters when rows are reused.
        Glide.with(getContext()).load(url).apply(new RequestOptions().placeholder(R.drawable.component_device_icon_default)).into(mImage);
    }

    public void showUnderLine(boolean show) {
        // GONE rather than INVISIBLE also removes the divider's pixel from the layout.
        mUnderLine.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
