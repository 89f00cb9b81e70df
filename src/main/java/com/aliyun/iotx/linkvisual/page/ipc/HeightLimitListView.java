/*
 * A ListView whose height never exceeds two thirds of the screen height.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

import android.content.Context;
import android.widget.ListView;

public class HeightLimitListView extends ListView {
    public HeightLimitListView(Context context) {
        super(context);
    }

    private int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Context context = getContext();
        // Replaces the parent's height spec with an AT_MOST cap. A 1920 px screen gives at most
        // 1280 px, and shorter content keeps its own height.
        heightMeasureSpec = null != context ? MeasureSpec.makeMeasureSpec(getScreenHeight(this.getContext()) * 2 / 3, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
