package com.aliyun.iot.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Dimension;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.component.base.R;

/**
 * Draws a horizontal divider line over the RecyclerView content under each visible child whose
 * view holder implements Divided, starting inset pixels from the child's left edge. Both
 * constructors fill in the stroke width and color, then init configures the shared Paint.
 * onDrawOver collects all line segments and draws them with one drawLines call.
 */
public class InsetDividerDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint;
    public final int strokeWidth;
    public final int dividerColor;
    public final int inset;

    /**
     * Width and inset are in pixels, and the color is a packed ARGB int.
     */
    public InsetDividerDecoration(@Dimension int strokeWidth, @Dimension int inset, @ColorInt int dividerColor) {
        paint = new Paint();
        this.inset = inset;
        this.strokeWidth = strokeWidth;
        this.dividerColor = dividerColor;
        init();
    }

    public InsetDividerDecoration(Context context, @Dimension int inset) {
        paint = new Paint();
        this.inset = inset;
        // Defaults come from the component's common divider dimension and color resources.
        this.strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.common_divider_height);
        this.dividerColor = ContextCompat.getColor(context, R.color.common_divider_color);
        init();
    }

    private void init() {
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int count = parent.getChildCount();
        if (count < 2) {
            return;
        }

        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        final float[] lines = new float[count * 4];

        boolean hasDivided = false;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);

            // Children with other holder types get no divider.
            if (!(parent.getChildViewHolder(child) instanceof Divided)) {
                continue;
            }

            int next = i + 1;
            // An activated child, or one followed by an activated child, draws no line, so no
            // divider touches an activated row from either side.
            boolean nextActivited = next < count && parent.getChildAt(next).isActivated();
            if (child.isActivated() || nextActivited) {
                continue;
            }

            hasDivided = true;
            final int x1 = inset + layoutManager.getDecoratedLeft(child);
            final int x2 = layoutManager.getDecoratedRight(child);
            // Lifting y by strokeWidth places the line inside the child's decorated bottom, and
            // adding translationY keeps it following animated moves.
            final int y = layoutManager.getDecoratedBottom(child) + (int) child.getTranslationY() - strokeWidth;
            // Each child owns four slots, so child 3 writes slots 12 to 15.
            int start = i << 2;

            // 每条线占4个值: x1, y, x2, y
            lines[start] = x1;
            lines[start + 1] = y;
            lines[start + 2] = x2;
            lines[start + 3] = y;
        }

        // Skips the draw call when no child qualified.
        if (hasDivided) {
            canvas.drawLines(lines, paint);
        }
    }
}
