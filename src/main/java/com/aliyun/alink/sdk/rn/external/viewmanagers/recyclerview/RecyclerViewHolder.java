/*
 * A RecyclerView holder whose item view, a ReactCellView, hosts one React-rendered cell at a time
 * and keeps its RecyclerView layout params sized to that cell. bindCell swaps in a new view,
 * copies its current size into the params, and listens for its layout changes. onLayoutChange
 * copies later size changes, and clearCell drops the listener and the children. ReactCellView
 * sizes itself from a single RecyclerViewCell child when not constrained exactly, and it makes the
 * parent ReactRecyclerView re-measure whenever its layout is requested.
 */
package com.aliyun.alink.sdk.rn.external.viewmanagers.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.views.view.ReactViewGroup;

public class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnLayoutChangeListener {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Returns null when the item view is not a ReactCellView or has no child.
     */
    public View getCellChild() {
        if (itemView instanceof ReactCellView) {
            return ((ReactCellView) itemView).getChildAt(0);
        }
        return null;
    }

    public void clearCell() {
        if (itemView instanceof ReactCellView) {
            // bindCell leaves exactly one child, so only the first child carries this holder's
            // listener.
            View child = ((ReactCellView) itemView).getChildAt(0);
            if (child != null) {
                child.removeOnLayoutChangeListener(this);
            }
            ((ViewGroup) itemView).removeAllViews();
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only size changes matter. A move from 0,0,300,80 to 0,100,300,180 keeps 300x80 and
        // returns early.
        int cellWidth = right - left;
        int cellHeight = bottom - top;
        int oldWidth = oldRight - oldLeft;
        int oldHeight = oldBottom - oldTop;
        if (cellWidth == oldWidth && cellHeight == oldHeight) {
            return;
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Params are null while the item view has not been added to a RecyclerView.
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = cellWidth;
        layoutParams.height = cellHeight;
        // Setting the params again requests a layout, so the RecyclerView picks up the new item
        // size.
        itemView.setLayoutParams(layoutParams);
    }

    public void bindCell(View view) {
        if (itemView instanceof ReactCellView) {
            // Clearing first removes the old child and its listener, so the holder tracks only the
            // newly bound view.
            clearCell();
            ((ReactCellView) itemView).addView(view);
            // A view not yet laid out reports 0x0 here. Its first real layout then differs from
            // 0x0, and onLayoutChange corrects the params.
            int cellWidth = view.getWidth();
            int cellHeight = view.getHeight();
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = cellWidth;
                layoutParams.height = cellHeight;
                itemView.setLayoutParams(layoutParams);
            }
            view.addOnLayoutChangeListener(this);
        }
    }

    public static class ReactCellView extends ReactViewGroup {
        public ReactCellView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // EXACTLY specs keep their size. AT_MOST or UNSPECIFIED with a single RecyclerViewCell
            // child use the child's measured size from its last measure, since the child is not
            // measured here.
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            if (MeasureSpec.EXACTLY != MeasureSpec.getMode(widthMeasureSpec)
                && getChildCount() == 1 && getChildAt(0) instanceof RecyclerViewCell) {
                widthSize = getChildAt(0).getMeasuredWidth();
            }
            if (MeasureSpec.EXACTLY != MeasureSpec.getMode(heightMeasureSpec)
                && getChildCount() == 1 && getChildAt(0) instanceof RecyclerViewCell) {
                heightSize = getChildAt(0).getMeasuredHeight();
            }
            setMeasuredDimension(widthSize, heightSize);
        }

        @Override
        public void requestLayout() {
            // After the normal request, this forces the parent ReactRecyclerView to re-measure and
            // lay out at once.
            super.requestLayout();
            ViewParent parent = getParent();
            if (parent instanceof ReactRecyclerView) {
                ((ReactRecyclerView) parent).remeasureAndLayout();
            }
        }
    }
}
