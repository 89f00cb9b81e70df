/*
 * An image view that makes itself square when its parent fixes exactly one side, capping that side
 * at a dimension resource. In every other case it keeps the normal image measurement.
 */
package com.aliyun.iot.ilop.page.mine.appwidget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.aliyun.iot.ilop.page.mine.R;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthmode = View.MeasureSpec.getMode(widthMeasureSpec);
        int hightmode = View.MeasureSpec.getMode(heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int hight = View.MeasureSpec.getSize(heightMeasureSpec);

        int maxSize = getResources().getDimensionPixelOffset(R.dimen.ilop_mine_max_size);

        // When the width is exact and the height is not, the side is the width, or the cap if the
        // width is larger. For example, width 300px with a 200px cap gives 200x200, and width
        // 150px gives 150x150.
        if (widthmode == View.MeasureSpec.EXACTLY
                        && hightmode != View.MeasureSpec.EXACTLY) {
            if (width > maxSize) {
                setMeasuredDimension(maxSize,maxSize);
            } else {
                setMeasuredDimension(width, width);
            }
        } else if (hightmode == View.MeasureSpec.EXACTLY
                           && widthmode != View.MeasureSpec.EXACTLY) {
            // Here the height is the fixed side, handled the same way as the width above.
            if (hight > maxSize) {
                setMeasuredDimension(maxSize,maxSize);
            } else {
                setMeasuredDimension(hight, hight);
            }
        } else {
            // When both sides are exact or neither is, the size from super.onMeasure stands.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }


    }
}
