/*
 * Gives each RecyclerView item space pixels of offset on the left and right and none above or
 * below. Two neighbours therefore end up 2 × space apart, so a space of 8 gives a 16-pixel gap.
 */
package com.aliyun.iot.ilop.module.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CategirtDeviceSpacesItemDecoration extends RecyclerView.ItemDecoration {

    public int space;
    public CategirtDeviceSpacesItemDecoration(int space) {
        this.space=space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
    }
}
