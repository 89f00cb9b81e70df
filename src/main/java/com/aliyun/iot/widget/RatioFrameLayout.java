package com.aliyun.iot.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scene pages' ratio layout, also sized from a width and a height (a guide picture's size).
 */
public class RatioFrameLayout extends com.aliyun.iot.ilop.page.scene.widget.RatioFrameLayout {

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatioWAndH(int width, int height) {
        if (width > 0 && height > 0) {
            setRATIO((float) width / height);
        }
    }
}
