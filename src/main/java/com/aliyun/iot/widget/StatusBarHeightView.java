/*
 * Reserves room for the system status bar, reading its height from the platform
 * "status_bar_height" dimen. The use_type attribute picks the mode: 0 makes the view exactly that
 * tall, and 1 keeps normal layout but sets the top padding to that height.
 */
package com.aliyun.iot.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.aliyun.iot.ilop.component.base.R;

/**
 * 屏幕状态栏高度view
 *
 * 对使用type处理
 */
public class StatusBarHeightView extends LinearLayout {

    public int statusBarHeight;

    /**
     * 0 设置view自身高度
     * 1 设置view top padding
     */
    public int type;

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public StatusBarHeightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // The height stays 0 if the identifier is not found or the API level is below KITKAT.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (resourceId > 0) {
                statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
            }
        } else {
            statusBarHeight = 0;
        }

        if (attrs != null) {
            TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.StatusBarHeightView);
            // Without attributes, type keeps its field default of 0.
            type = a.getInt(R.styleable.StatusBarHeightView_use_type, 0);
            a.recycle();
        }


        if (type == 1) {
            // Applied once at construction, keeping the other three paddings.
            setPadding(getPaddingLeft(), statusBarHeight, getPaddingRight(), getPaddingBottom());
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (type == 0) {
            // Width follows the parent spec; height ignores the spec and the children.
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), statusBarHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
