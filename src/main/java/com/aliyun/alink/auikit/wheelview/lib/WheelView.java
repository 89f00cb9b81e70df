/*
 * The wheel's state is the selected index plus a pixel drag offset: onDraw places each item from
 * those two, onTouchEvent changes them, and clamp keeps the index inside the adapter. The item
 * height, 2.2 times the centre text size, is the single unit used for measuring, drawing and
 * turning a drag into item steps. The listener hears only a finished gesture, never setCurrentItem
 * or setAdapter.
 */
package com.aliyun.alink.auikit.wheelview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.aliyun.alink.auikit.wheelview.adapter.WheelAdapter;
import com.aliyun.alink.auikit.wheelview.listener.OnItemSelectedListener;

/**
 * A picker wheel: the current item in the middle between two lines, its neighbours above and below
 * in grey. Dragging moves the wheel an item per item height; on release it settles on the nearest
 * item and tells the listener.
 */
public class WheelView extends View {
    /**
     * This is the height in items the view asks for. onDraw also draws one item beyond each end
     * (offsets -3 to 3), so items sliding in during a drag are already visible.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter adapter;
    private OnItemSelectedListener listener;
    private int currentItem;
    /**
     * The number of pixels the wheel is shifted from currentItem; it is positive when dragged
     * down, which brings lower indices toward the centre.
     */
    private float dragOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(Color.rgb(0x33, 0x33, 0x33));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize * 0.85f);
        outerPaint.setColor(Color.rgb(0xAA, 0xAA, 0xAA));
        outerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        // The line width scales with the text, for example 36px text gives a 2px line, and is
        // never under 1px.
        linePaint.setStrokeWidth(Math.max(1, textSize / 18));
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The index is re-clamped against the new count; an empty or null adapter leaves it at 0.
        currentItem = clamp(currentItem);
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        currentItem = clamp(index);
        dragOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return centerPaint.getTextSize() * 2.2f;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        // With no items, min(index, -1) is -1 and max turns it into 0, so callers still get 0;
        // count() and the listener check keep that from reaching the adapter.
        return Math.max(0, Math.min(index, count() - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 36px text gives 79.2px items and a 396px request for five items, unless the
        // parent's spec limits it.
        int height = resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        for (int offset = -VISIBLE_ITEMS / 2 - 1; offset <= VISIBLE_ITEMS / 2 + 1; offset++) {
            int index = currentItem + offset;
            if (index < 0 || index >= count()) {
                continue;
            }
            // Each item sits whole item heights from the centre, shifted by the live drag.
            float y = centerY + offset * itemHeight + dragOffset;
            // The item within half an item height of the centre, the one between the lines, uses
            // the larger dark paint.
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? centerPaint : outerPaint;
            // Subtracting half of ascent plus descent centres the glyphs vertically on y rather
            // than putting the baseline there.
            canvas.drawText(String.valueOf(adapter.getItem(index)), centerX, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag; returning true
                // keeps the rest of the gesture coming here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // The cast truncates toward zero: with 80px items, a 170px drag down gives 2
                // steps, so the wheel moves two items toward lower indices.
                int steps = (int) (dragOffset / itemHeight());
                if (steps != 0) {
                    int moved = clamp(currentItem - steps);
                    // Only whole items moved are taken off the offset, so 170px becomes 10px; at
                    // an end clamp allows fewer steps and more of the offset remains.
                    dragOffset -= (currentItem - moved) * itemHeight();
                    currentItem = moved;
                    // Pushing past the first or last item stops the wheel there instead of
                    // dragging it into empty space.
                    if (currentItem == 0 && dragOffset > 0 || currentItem == count() - 1 && dragOffset < 0) {
                        dragOffset = 0;
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the wheel settles on the nearest item: a 45px offset with 80px items
                // rounds 0.5625 up to 1, one index lower.
                int settled = clamp(currentItem - Math.round(dragOffset / itemHeight()));
                dragOffset = 0;
                currentItem = settled;
                invalidate();
                // The listener is told even when the gesture ends on the same index.
                if (listener != null && count() > 0) {
                    listener.onItemSelected(currentItem);
                }
                // Reporting the release as a click keeps the view's click listener and
                // accessibility click events working for custom touch handling.
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
