/*
 * Draws a day header band above the first log row of each group in a RecyclerView. The callback
 * decides which adapter positions start a group and supplies their time text. getItemOffsets and
 * onDraw apply the same test, so a band is drawn only where space above the row was reserved.
 * Sizes are fixed at construction from the display density, and the band is painted in onDraw,
 * underneath the rows.
 */
package com.aliyun.iot.ilop.page.scene.log;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.scene.R;

/**
 * Draws the day above the first log row of each day, in a band the rows make room for.
 */
public class SceneLogListDecoration extends RecyclerView.ItemDecoration {
    /**
     * Supplied by the list owner; both methods are asked per adapter position on every layout and
     * draw pass.
     */
    public interface DecorationCallback {
        boolean isFirstInGroup(int pos);

        String getTimeStr(int pos);
    }

    public DecorationCallback mCallback;
    public int mHeaderHeight;
    public int mPadding;
    public Paint mBandPaint = new Paint();
    public Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SceneLogListDecoration(Context context, DecorationCallback callback) {
        this.mCallback = callback;
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 this gives a 64 px band, a 32 px text inset and 26 px text.
        mHeaderHeight = (int) (32 * density);
        mPadding = (int) (16 * density);
        mBandPaint.setColor(context.getResources().getColor(R.color.scene_log_header_background));
        mTextPaint.setColor(context.getResources().getColor(R.color.component_color_666666));
        mTextPaint.setTextSize(13 * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A row gets top space only when it starts a group and has non-empty time text; rows
        // without an adapter position, such as those being removed, get none.
        outRect.top = position != RecyclerView.NO_POSITION && mCallback.isFirstInGroup(position)
                && !TextUtils.isEmpty(mCallback.getTimeStr(position)) ? mHeaderHeight : 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || !mCallback.isFirstInGroup(position)) {
                continue;
            }
            String text = mCallback.getTimeStr(position);
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            // The child's top lies below the reserved offset, so the band fills exactly the strip
            // from top minus the header height down to top, between the parent's paddings.
            int bottom = child.getTop();
            c.drawRect(parent.getPaddingLeft(), bottom - mHeaderHeight, parent.getWidth() - parent.getPaddingRight(), bottom, mBandPaint);
            Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
            // Centres the text in the band, since ascent is negative: with bottom 200, height 64,
            // ascent -24 and descent 6 the baseline is 200 - 32 + 9 = 177.
            float baseline = bottom - mHeaderHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
            c.drawText(text, parent.getPaddingLeft() + mPadding, baseline, mTextPaint);
        }
    }
}
