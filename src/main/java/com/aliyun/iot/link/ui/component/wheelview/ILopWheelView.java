/*
 * A vertical picker whose position is one float, mOffset: the distance in pixels the first item's
 * centre has moved above the content centre, so item i sits in the middle at offset i times the
 * item height. Drags in onTouchEvent and the scroller in computeScroll move it through moveTo,
 * which clamps it and tells the listener each time a new item reaches the middle. When motion
 * ends, stopScroll snaps to the nearest item and settle makes that the selection, reporting it
 * once. setData and setDefault jump without telling the listener. onDraw draws only the items near
 * the middle, then the layers, all with the one shared paint.
 */
package com.aliyun.iot.link.ui.component.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.OverScroller;

import com.aliyun.iot.link.ui.component.wheelview.source.DataHolder;
import com.aliyun.iot.link.ui.component.wheelview.source.ListDataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel to pick one item from a list: the items turn under a drag or a fling and settle with one
 * in the middle, which is the selected one (shown larger). Layers (a mask, a unit) are drawn over
 * it. A frozen wheel does not turn.
 */
public class ILopWheelView<T> extends View {

    public interface OnItemSelectedListener<T> {
        /** The wheel has settled on the item. */
        void onItemSelected(T item, int position);

        /** The item passes the middle while the wheel turns. */
        void onWheelSelecting(T item, int position);
    }

    /**
     * The height onMeasure asks for, counted in items.
     */
    public static final int VISIBLE_ITEMS = 5;
    public static final int ITEM_HEIGHT_DP = 40;
    public static final float ITEM_TEXT_SIZE_SP = 16;
    public static final float SELECTED_ITEM_TEXT_SIZE_SP = 20;
    public static final int ITEM_TEXT_COLOR = 0xFF999999;
    public static final int SELECTED_ITEM_TEXT_COLOR = 0xFF333333;

    /**
     * Shared with the layers through getPaint, so onDraw sets size, colour and alignment again
     * before each use.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<WheelLayer> mLayers = new ArrayList<>();
    private final OverScroller mScroller;
    private final Rect mContentRect = new Rect();
    private final int mItemHeight;
    private final float mItemTextSize;
    private final float mSelectedItemTextSize;
    private DataHolder<T> mData = new ListDataHolder<>(new ArrayList<T>());
    private OnItemSelectedListener<T> mListener;
    private VelocityTracker mVelocityTracker;
    /**
     * Ranges from 0 to maxOffset. With 80 px items, an offset of 200 is 2.5 items, and nearest
     * rounds it to item 3.
     */
    private float mOffset;
    private float mLastY;
    private int mSelected;
    /**
     * The item last reported under the middle; -1 makes the next move report whatever item is
     * there.
     */
    private int mSelecting = -1;
    private boolean mFroze;

    public ILopWheelView(Context context) {
        this(context, null);
    }

    public ILopWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ILopWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new OverScroller(context);
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP, getResources().getDisplayMetrics());
        mItemTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ITEM_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        mSelectedItemTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SELECTED_ITEM_TEXT_SIZE_SP, getResources().getDisplayMetrics());
    }

    public void setData(List<T> data) {
        // Stops any motion, keeps the old position clamped to the new list, and jumps there
        // without telling the listener. A null list becomes empty.
        mScroller.forceFinished(true);
        mData = new ListDataHolder<>(data == null ? new ArrayList<T>() : data);
        // Example: selection 7 with a new list of 5 becomes 4. An empty list gives max(0, -1),
        // which is 0.
        mSelected = Math.max(0, Math.min(mSelected, mData.size() - 1));
        mOffset = mSelected * mItemHeight;
        mSelecting = -1;
        invalidate();
    }

    public List<T> getData() {
        return mData.toList();
    }

    /** Selects the item at position without turning (no listener is told). */
    public void setDefault(int position) {
        // On an empty wheel the call is ignored.
        if (mData.isEmpty()) {
            return;
        }
        mScroller.forceFinished(true);
        // Out-of-range positions clamp: 10 on a 5-item list selects 4, and -2 selects 0.
        mSelected = Math.max(0, Math.min(position, mData.size() - 1));
        mOffset = mSelected * mItemHeight;
        invalidate();
    }

    public T getSelectedItemData() {
        // Null while the wheel has no items.
        return mData.isEmpty() ? null : mData.get(mSelected);
    }

    public int getSelectedPosition() {
        return mSelected;
    }

    public String getItemDisplayText(T item) {
        // Both onDraw and the suffix layer take an item's text from here.
        return item == null ? "" : item.toString();
    }

    public float getSelectedItemTextSize() {
        return mSelectedItemTextSize;
    }

    /** The paint the wheel and its layers draw with. */
    public Paint getPaint() {
        return mPaint;
    }

    public void addWheelLayer(WheelLayer layer) {
        if (layer != null) {
            mLayers.add(layer);
            invalidate();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        mListener = listener;
    }

    public void setFroze(boolean froze) {
        mFroze = froze;
        // A frozen wheel snaps to the nearest item at once and ignores touches after that.
        if (froze) {
            stopScroll();
        }
    }

    /** Stops a turning wheel on the item nearest the middle. */
    public void stopScroll() {
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        if (mData.isEmpty()) {
            return;
        }
        // Snaps to the nearest item. settle reports onItemSelected only if that position differs
        // from the last one selected.
        mOffset = nearest() * mItemHeight;
        settle();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five items plus padding, for example 400 px plus padding with 80 px items;
        // resolveSize still honours an exact or at-most height.
        int height = resolveSize(mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mContentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float centerY = mContentRect.exactCenterY();
        int current = nearest();
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Items to draw on each side of the middle. With a 400 px height and 80 px items this is
        // 400 / 80 / 2 + 1 = 3, so indices current-3 to current+3, clipped to the list.
        int reach = getHeight() / mItemHeight / 2 + 1;
        for (int i = Math.max(0, current - reach); i < Math.min(mData.size(), current + reach + 1); i++) {
            // Item centre: with the centre at 200, items of 80 and an offset of 160, item 2 lands
            // at 200 + 160 - 160 = 200, the middle.
            float y = centerY + i * mItemHeight - mOffset;
            boolean selected = i == current;
            mPaint.setTextSize(selected ? mSelectedItemTextSize : mItemTextSize);
            mPaint.setColor(selected ? SELECTED_ITEM_TEXT_COLOR : ITEM_TEXT_COLOR);
            Paint.FontMetrics metrics = mPaint.getFontMetrics();
            // The ascent is negative, so subtracting half of ascent plus descent puts the text's
            // vertical middle on y.
            canvas.drawText(getItemDisplayText(mData.get(i)), mContentRect.exactCenterX(), y - (metrics.ascent + metrics.descent) / 2, mPaint);
        }
        // Drawn after the items so they sit on top, in the order they were added.
        for (WheelLayer layer : mLayers) {
            layer.onDraw(this, canvas, mContentRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to others while the wheel is frozen, empty or
        // disabled.
        if (mFroze || mData.isEmpty() || !isEnabled()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a larger offset, bringing later items to the middle.
                moveTo(mOffset + mLastY - event.getY());
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                // The fling runs only to learn where it would stop. The velocity is negated
                // because the offset grows as the finger moves up.
                mScroller.fling(0, (int) mOffset, 0, -velocity, 0, 0, 0, maxOffset());
                // where the fling would stop, moved to the nearest item
                int end = Math.round((float) mScroller.getFinalY() / mItemHeight) * mItemHeight;
                // Example: a fling ending at 250 with 80 px items rounds 3.125 to 3, so the target
                // is 240, then clamped to 0 through maxOffset.
                int target = Math.max(0, Math.min(end, maxOffset()));
                mScroller.forceFinished(true);
                // A plain scroll to the snapped target; computeScroll advances it frame by frame.
                mScroller.startScroll(0, (int) mOffset, 0, target - (int) mOffset);
                postInvalidateOnAnimation();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                // A cancelled gesture snaps to the nearest item at once, with no animation.
                stopScroll();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's current value. When the scroll ends, stopScroll snaps
        // and settles; otherwise another frame is requested.
        if (mScroller.computeScrollOffset()) {
            moveTo(mScroller.getCurrY());
            if (mScroller.isFinished()) {
                stopScroll();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void moveTo(float offset) {
        // Clamped to the first and last item. The listener hears onWheelSelecting only when the
        // item under the middle changes, not on every pixel.
        mOffset = Math.max(0, Math.min(offset, maxOffset()));
        int current = nearest();
        if (current != mSelecting) {
            mSelecting = current;
            if (mListener != null) {
                mListener.onWheelSelecting(mData.get(current), current);
            }
        }
        invalidate();
    }

    private void settle() {
        int current = nearest();
        // Also updates mSelecting, so the next drag reports items relative to the settled one.
        mSelecting = current;
        if (current != mSelected) {
            mSelected = current;
            if (mListener != null) {
                mListener.onItemSelected(mData.get(current), current);
            }
        }
    }

    private int nearest() {
        if (mData.isEmpty()) {
            return 0;
        }
        // Rounds to the closest index and clamps it to the list, giving 0 when the list is empty.
        return Math.max(0, Math.min(Math.round(mOffset / mItemHeight), mData.size() - 1));
    }

    private int maxOffset() {
        // The offset of the last item; 0 for an empty or one-item list.
        return Math.max(0, (mData.size() - 1) * mItemHeight);
    }
}
